package SelneNor;

class ProcessingStep2 extends BaseMessage
{
	public ProcessingStep2()
	{
		enabled = false;
	}

	@Override
	public void process(DataStream stream) throws EncodingException
	{
		super.process(stream);
		
		// Runs after the base processing, so it sees the stream in the state the base left it.
		finishRead(stream);
	}
}
