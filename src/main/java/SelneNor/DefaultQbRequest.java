/*
 * Concrete request type with no behaviour of its own; the no-argument form passes null as the
 * wrapped request.
 */
package SelneNor;

public class DefaultQbRequest extends QbRequestBase {
	public DefaultQbRequest() {
		this(null);
	}

	public DefaultQbRequest(QbRequestContract request) {
		super(request);
	}
}
