package SelneNor;

class CountedHeader extends BaseMessage {
	int count;

	public CountedHeader() {
		size = 2;
	}

	@Override
	public void writeFields(DataStream s) throws ExceptionUtils {
		s.writeInt(count, size);
	}

	@Override
	public void readFields(DataStream s) throws ExceptionUtils {
		count = s.readInt();
		readRemainder(s);
	}

}
