/*
 * Column that turns a ReceivePayment's autoApply setting into an IsAutoApply XML fragment,
 * treating 0 as unset.
 */
package SelneNor;

class ReceivePaymentAutoApply extends BaseColumn {
	private ReceivePayment payment;

	public ReceivePaymentAutoApply(ReceivePayment payment) {
		this.payment = payment;
		this.optional = true;
		this.addUsage = 1;
		this.flags = 0;
		this.modUsage = 2;
		this.tagName = "bar";
	}

	@Override
	int lengthOf(int q) {
		// Unset (0) contributes no length; any other value contributes 2.
		if (q == 0) {
			return 0;
		}
		return 2;
	}

	@Override
	void validate(String v) throws EncodingException {
	}

	@Override
	String getPrefix() {
		return "";
	}

	@Override
	boolean isOptional() {
		return true;
	}

	@Override
	boolean isNullValue(int val) {
		return val == 0;
	}

	@Override
	String getAutoApplyXml() throws EncodingException {
		// 1 and 2 write IsAutoApply 0 and 1. 3 means custom application: it writes nothing and
		// requires AppliedTo to be set. 0 (unset) and any other value throw.
		switch (this.payment.autoApply) {
		case 0:
			throw new QbException(
					201,
					"You must set the AutoApply property before attempting an Add.");
		case 1:
			return "<IsAutoApply>0</IsAutoApply>";
		case 2:
			return "<IsAutoApply>1</IsAutoApply>";
		case 3:
			if (!this.payment.appliedTo.isSet())
				throw new QbException(
						141,
						"You must set the AppliedTo collection to do a custom ReceivePayment.");
			return "";
		}
		throw new QbException(999,
				"Bad value for AutoApply.");
	}
}
