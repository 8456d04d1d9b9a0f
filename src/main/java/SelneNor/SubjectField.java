package SelneNor;

/**
 * A member of a structure, of any type, kept whole: its tag and contents as read.
 */
class SubjectField extends BaseMessage {
}
