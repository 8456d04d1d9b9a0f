package SelneNor;

/**
*Block cipher state working on 8-byte blocks with an expanded key.
*/
class BlockCipherState2 extends BlockCipherBase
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
		super( state, 8, 8, mode, bits );
		
		if( this.mode != 4 && this.mode != 3 ) key = KeyUtil.expandKey( userKey );
		else key = KeyUtil.expandKey( userKey );
		
		ready = true;
		done = true;
	}
	
	/**
	*Processes the current block with the expanded key.
	*/
	@Override
	protected void processKey() throws Exception
	{
		if( mode != 4 && mode != 3 )KeyUtil.encryptBlock( block, key );
		else KeyUtil.decryptBlock( block, key );
	}
}
