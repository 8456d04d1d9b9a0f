/*
 * Serializes RC2 parameters. setKeySize and getKeySize translate between key sizes of 40, 64 or
 * 128 bits and the engine header's count, and throw for any other value. readFrom reads the engine
 * fields and then cipherSupport, in the same order that writeTo writes them.
 */
package SelneNor;

class Rc2Cipher2 extends BaseMessage
{
	public Rc2Cipher2()
	{
		blockSize = 48;
	}

	/**
	 * This switch and the one in getKeySize form a single table and must change together.
	 */
	public void setKeySize(int v)throws EncodingException
	{
		switch (v)
		{
		case 40:
		{
			engine.count = 160;
			break;
		}
		case 64:
		{
			engine.count = 120;
			break;
		}
		case 128:
		{
			engine.count = 58;
			break;
		}
		default:
		{
			throw new EncodingException(rc2ErrorCode, "Unsupported key size for RC2.");
		}
		};
	}

	public int getKeySize()throws EncodingException
	{
		switch (engine.count)
		{
		case 58:
		{
			return 128;
		}
		case 120:
		{
			return 64;
		}
		case 160:
		{
			return 40;
		}
		default:
		{
			throw new EncodingException(rc2ErrorCode, "Unsupported key size for RC2.");
		}
		}
	}

	@Override
	public void writeTo(DataStream s)throws EncodingException
	{
		// The fields go into a separate body stream tagged with blockSize, whose four parts are
		// then written to s.
		DataStream body = new DataStream();

		engine.writeFields(body);
		cipherSupport.writeField(body);
		body.setTag(blockSize);

		s.write(body.getFirst(), body.getSecond(), body.getThird(), body.getFourth());
	}

	@Override
	public void readFrom(DataStream s)throws EncodingException
	{
		DataStream body = s.readNested();
		parseHeader(body);
		engine.readFields(body);
		cipherSupport.readField(body);
		body.close();
	}

	CountedHeader engine = new CountedHeader();
	ByteArrayField2 cipherSupport = new ByteArrayField2();

	public static final int rc2ErrorCode = 223;
}
