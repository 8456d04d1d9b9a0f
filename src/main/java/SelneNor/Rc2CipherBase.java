package SelneNor;

class Rc2CipherBase extends CipherBase
{
}
