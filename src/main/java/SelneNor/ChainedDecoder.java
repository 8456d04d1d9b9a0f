/*
 * Encodes and decodes a structure with tag 48 made of a NoOpBase followed by an optional
 * BaseSequenceParser. Encoding writes both parts into a scratch ByteWriter and emits its finished
 * bytes. Decoding parses the second part only after the first has parsed.
 */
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
    public void encode(ByteWriter writer) throws EncodingException
    {
        ByteWriter sw = new ByteWriter();
        firstStage.encode(sw);
        secondStage.encode(sw);
        sw.finish();
        writer.write(sw.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] buffer, int pos)
    {
        // The second stage is only parsed once the first one succeeded.
        int startPos = firstStage.parse(buffer, pos);
        if (firstStage.parsed)
        {
            startPos = secondStage.parse(buffer, startPos);
            if (secondStage.parsed)
            {
                secondStage.markComplete();
                return finishDecode(buffer, startPos);
            }
        }
        // If either stage fails to parse, the position reached so far is returned and finishDecode
        // is not called.
        return startPos;
    }

}
