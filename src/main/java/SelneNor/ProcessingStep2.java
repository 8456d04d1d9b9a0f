package SelneNor;

class ProcessingStep2 extends BaseAttributeSet
{
	public ProcessingStep2()
	{
		enabled = false;
	}

	@Override
	public void process(DataStream stream) throws ExceptionUtils
	{
		super.process(stream);
		
		writeAttributes(stream);
	}
}
