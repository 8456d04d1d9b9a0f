package SelneNor;

public class DefaultQbRequest extends QbRequestBase {
	public DefaultQbRequest() {
		this(null);
	}

	public DefaultQbRequest(QbRequestContext request) {
		super(request);
	}
}
