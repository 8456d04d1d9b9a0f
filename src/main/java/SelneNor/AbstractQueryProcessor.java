/*
 * Base for query processors that keeps the login name, password and a connection, and at
 * construction adds the rules listed in the AltQueryProcessor setting to the session's metadata
 * rule set.
 */
package SelneNor;

abstract class AbstractQueryProcessor extends CacheSession {
	// base connection data
	protected String userName;
	protected String password;
	protected BaseConnection processor;

	public AbstractQueryProcessor(String user, String password) throws Exception {
		super(user, password);

		// init members
		this.userName = user;
		this.password = password;

		// retrieve the AltQueryProcessor value
		String alt = Config.current.get(ConnectionProperty.AltQueryProcessor);
		// An empty setting adds no rules; otherwise the value is split at each ';' before addAll.
		if (alt.length() > 0) {
			String[] decoded = StringUtils2.split(alt, true, ';');

			// then add the rules
			MetaInfo info = super.getMetaInfo();
			ValidationRuleSet rules = info.getRules();
			rules.addAll(decoded);
		}
	}

	protected void setProcessor(BaseConnection value) {
		this.processor = value;
	}

	protected String getUserName() {
		return this.userName;
	}

	protected String getPassword() {
		return this.password;
	}
}
