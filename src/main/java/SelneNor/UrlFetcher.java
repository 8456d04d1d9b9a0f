package SelneNor;

/**
 * Asynchronous fetcher. markDone always sets the cancel flag, and recording captures GET paths.
 */
class UrlFetcher extends HttpClientBase {
	private HttpClientConfig config = null;
	private boolean recording = false;

	public UrlFetcher(HttpClientConfig config, Object tag) {
		super(config, tag);
		this.config = config;
		setImplicitMode(true);
		// 65536 bytes is 64 KiB.
		setBufferSize(65536);
	}

	public void setRecording(boolean value) {
		recording = value;
	}

	public boolean isRecording() {
		return recording;
	}

	/**
	 * reset() first waits for any earlier request to finish, then each call sets timeout,
	 * security, blocking and credentials afresh.
	 */
	public void fetch(String url, int seconds) throws EncodingException {
		// reset any previous request.
		reset();
		prepare();

		// set our timeout
		setTimeout(seconds);

		// set our url. Don't set it if it's empty.
		if (!StringUtils2.isNullOrEmpty(url))
			setUrl(url);

		setSecure(true);
		setBlocking(true);
		setEnabled(true);

		// Without configured credentials they are cleared, so credentials from an earlier fetch
		// never carry over.
		if (config.hasCredentials()) {
			// send along the configured credentials.
			setCredentials(new CertificateRecord(config.getUserName(), config.getPassword(), config.getCertStore(),
										  config.getCertSubject()));
			setAuthScheme(0);
		} else {
			setCredentials((CertificateRecord) null);
			setAuthScheme(3);
		}
	}

	/**
	 * Also clears recording. Because fetch() calls reset(), recording switched on before fetch()
	 * is lost.
	 */
	public void reset() throws EncodingException {
		// reset recording flag.
		recording = false;

		setEnabled(false);

		setWaitMode(false, false);

		// wait until the previous request is done
		while (!isDone()) {
			config.processEvents();
			pause(20);
		}

		setBlocking(false);
	}

	/**
	 * Data received. When recording, the path of a GET request line is recorded
	 * for the url.
	 */
	@Override
	protected void onData(String url, byte[] data, boolean sync) {
		if (recording) {
			if (data.length <= 0)
				return;
			String p = StringUtils2.bytesToString(data);
			// "GET /a/b HTTP/1.1" records "/a/b": the prefix and everything from the last space
			// are cut.
			if (p.startsWith("GET ")) {
				p = p.substring(4);
				int index = p.lastIndexOf(" ");
				p = p.substring(0, index);

				config.recordRequest(url, p);
			}
		}
	}

	@Override
	protected boolean isAsync() {
		return true;
	}

	@Override
	protected void markDone(String lURL, int httpCode, boolean[] oCancel) {
		oCancel[0] = true;
	}

}
