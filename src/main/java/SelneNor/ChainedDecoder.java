package SelneNor;

class ChainedDecoder extends BaseSequenceParser
{

    NoOpBase firstStage;
    BaseSequenceParser secondStage;

    public ChainedDecoder()
    {
        firstStage = new NoOpBase();
        secondStage = new BaseSequenceParser();
        tag = 48;
        secondStage.setRequired(false);
    }

    @Override
    public void write(EncodingSink writer) throws EncodingException
    {
        EncodingSink sw = new EncodingSink();
        firstStage.write(sw);
        secondStage.write(sw);
        sw.finish();
        writer.writeBytes(sw.toByteArray());
    }

    @Override
    protected int decode(byte[] buffer, int pos)
    {
        // The second stage is only parsed once the first one succeeded.
        int startPos = firstStage.parse(buffer, pos);
        if (firstStage.parsed)
        {
            startPos = secondStage.parse(buffer, startPos);
            if (secondStage.parsed)
            {
                secondStage.markComplete();
                return endDecode(buffer, startPos);
            }
        }
        return startPos;
    }

}
