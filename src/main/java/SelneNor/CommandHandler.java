package SelneNor;

interface CommandHandler {
	void handle(ElementNode node) throws ScriptErrorException;
}
