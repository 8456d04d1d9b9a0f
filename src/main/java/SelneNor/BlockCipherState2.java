package SelneNor;

/**
*Block cipher state working on 8-byte blocks with an expanded key.
*/
class BlockCipherState2 extends BlockCipherMode
{
	/**
	*Array to hold the expanded key.
	*/
	private int []key;
	
	/**
	*Creates a cipher state instance.
	*@param userKey the key
	*@param state the cipher state
	*@param mode the mode
	*@param bits the bit count
	*/
	BlockCipherState2(byte []userKey, byte []state, int mode, int bits )
	{
		// Blocks are 8 bytes. The super call sets this.mode before the check below reads it.
		super( state, 8, 8, mode, bits );
		
		if( this.mode != 4 && this.mode != 3 ) key = XteaKeys.expandKey( userKey );
		else key = XteaKeys.expandKey( userKey );
		
		ready = true;
		done = true;
	}
	
	/**
	*Processes the current inputBuffer with the expanded key.
	*/
	@Override
	protected void encryptBlock() throws Exception
	{
		// Modes 3 and 4 run the block through encrypt. Every other mode runs it through decrypt.
		if( mode != 4 && mode != 3 )XteaKeys.decrypt( inputBuffer, key );
		else XteaKeys.encrypt( inputBuffer, key );
	}
}
