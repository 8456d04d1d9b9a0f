package SelneNor;

/**
 * A general name given as an implicitly tagged IA5String (e-mail, DNS name, URI): its characters are the contents.
 */
class DomainNameEntry extends BaseSequenceParser {
}
