package SelneNor;

/**
 * A QBXML request component taking only the settings every component takes from the operations:
 * configuration settings, the QBXML version and the connection string.
 */
public class QbxmlMessageWriterD extends QbxmlComponent
{
}
