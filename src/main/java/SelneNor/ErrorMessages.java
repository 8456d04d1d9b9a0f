/*
 * Builds the driver's error text: static methods splice a name, number or SQL statement into a
 * fixed quoted sentence, and static string fields hold the messages that take no argument. Most
 * string arguments are null-checked, so a missing name prints as an empty pair of quotes rather
 * than the word null; privilegeExists and dataTypeNotSupported have no such check. No method keeps
 * state, so callers may use them in any order.
 */
package SelneNor;

/*
The error messages for the driver.
*/
class ErrorMessages {
    /**
     * A null name becomes an empty string, so databaseExists(null) returns "The database ''
     * already exists."
     */
    public static String databaseExists(String databaseName) {
        return "The database '" + (databaseName == null ? "" : databaseName) + "' already exists.";
    }

    /**
     * The name is concatenated unchecked, so a null name appears in the text as null.
     */
    public static String privilegeExists(String databaseName) {
        return "A privilege for the database '" + databaseName + "' already exists.";
    }

    /**
     * Unlike databaseExists this text has no trailing period; a null name prints as empty quotes.
     */
    public static String unknownDatabase(String databaseName) {
        return "Unknown database '" + (databaseName == null ? "" : databaseName) + "'";
    }

    public static String unknownProcedure(String procedureName) {
        return "Unknown store procedure '" + (procedureName == null ? "" : procedureName) + "'";
    }

    public static String packetNotSupported(String packetName) {
        return "The packet '" + (packetName == null ? "" : packetName) + "' is not supported.";
    }

    /**
     * The id is printed in decimal, so commandNotSupported(3) gives "The command '3' is not
     * supported."
     */
    public static String commandNotSupported(int commandId) {
        return "The command '" + commandId + "' is not supported.";
    }

    public static String functionNotSupported(String functionName) {
        return "The function '" + (functionName == null ? "" : functionName) + "' is not supported.";
    }

    /**
     * The whole statement is embedded, so a long SQL text gives an equally long message.
     */
    public static String sqlStatementNotSupported(String statement) {
        return "The SQL statement '" + (statement == null ? "" : statement) + "' is not supported.";
    }

    /**
     * Numeric counterpart of dataTypeNotSupported; the id is printed as given, so a negative id
     * keeps its minus sign.
     */
    public static String dataTypeIdNotSupported(int dataTypeId) {
        return "The data type '" + dataTypeId + "' is not supported.";
    }


    /**
     * Unlike most methods here, a null type name is not replaced and prints as null.
     */
    public static String dataTypeNotSupported(String dataTypeName) {
        return "The data type '" + dataTypeName + "' is not supported.";
    }

    public static String unrecognizedKeyword(String keyword) {
        return "Unrecognized keyword: '" + (keyword == null ? "" : keyword) + "'.";
    }

    public static String unrecognizedTypeName(String typeName) {
        return "Unrecognized type name: '" + (typeName == null ? "" : typeName) + "'.";
    }

    public static String variableNotFound(String variableName) {
        return "The variable '" + (variableName == null ? "" : variableName) + "' cannot be found.";
    }

    public static String tableNotFound(String tableName) {
        return "The table '" + (tableName == null ? "" : tableName) + "' cannot be found.";
    }

    /**
     * Arguments come table first, but the sentence names the column first; a null for either
     * prints as empty quotes.
     */
    public static String columnNotInTable(String tableName, String columnName) {
        return "The column ' " + (columnName == null ? "" : columnName) + "' cannot be found in table '" + (tableName == null ? "" : tableName) + "'.";
    }

    public static String parameterMissing(String parameterName) {
        return "The parameter '" + (parameterName == null ? "" : parameterName) + "' is missed.";
    }

    /**
     * Same wording as columnNotInTable, for a column missing from a result rather than from a
     * table.
     */
    public static String columnNotInResult(String columnName) {
        return "The column ' " + (columnName == null ? "" : columnName) + "' cannot be found in result.";
    }

    /**
     * The product name is read from ServerInfo.productName and the statement is quoted last; a
     * null statement gives empty quotes.
     */
    public static String sqlSyntaxError(String sql) {
        return "There is an error in the SQL syntax; check the manual that corresponds to your " + ServerInfo.productName + " for the right syntax for SQL '" + (sql == null ? "" : sql) + "'.";
    }

    /**
     * No range check is made here; the index is printed as given, negative values included.
     */
    public static String indexOutOfRange(int index) {
        return "The index '" + index + "' is out of range.";
    }

    /**
     * The operation text is quoted as given and the message names the server as the one denying
     * it; null gives empty quotes.
     */
    public static String operationDenied(String info) {
        return "The operation '" + (info == null ? "" : info) + "' is denied by server.";
    }

    /**
     * Worked example: accessDenied(null, "u", null) returns "Access denied for user 'u'@'%'." with
     * nothing after the period.
     */
    public static String accessDenied(String host, String user, String sql) {
        StringBuilder msg = new StringBuilder();
        // The user goes in single quotes followed by @, in the user@host account form; a null user
        // becomes empty quotes.
        msg.append("Access denied for user '").append(user == null ? "" : user).append("'@");
        // A null host is shown as the % wildcard host rather than as empty quotes.
        msg.append("'").append(host == null ? "%" : host).append("'.");
        // A non-null statement is appended straight after the closing period, with no space
        // between them.
        if (sql != null) msg.append(sql);
        return msg.toString();
    }

    public static String sqlExecutionFailure(String sql) {
        return "Failure executing the SQL statement '" + (sql == null ? "" : sql) + "'.";
    }

    /**
     * These messages take no arguments and are read directly as fields; they are not final, so
     * assigning one changes the text for every later reader.
     */
    public static String variableNameEmpty = "The variable name cannot be empty.";
    public static String unknownCommand = "Unknown command.";
    public static String connectionNotOpen = "The connection is not open.";
    public static String databaseNameEmpty = "The database name cannot be empty.";
    public static String connectionStringEmpty = "The connection string cannot be empty.";
    public static String providerPrefixEmpty = "The provider prefix cannot be empty.";
    public static String connectionNull = "The connection cannot be null.";
    public static String propertyBagNull = "The property bag cannot be null.";
    public static String sqlTextNull = "The SQL text cannot be null.";
    public static String procedureNameNull = "The procedure name cannot be null.";
    public static String functionNameNull = "The function name cannot be null.";
    public static String parametersNull = "The parameters cannot be null.";
    public static String schemaDatabaseNull = "The schema database cannot be null.";
    public static String noDatabaseSelected = "No database selected.";
    public static String databaseChanged = "Database Changed.";
    public static String noPreparedStatement = "No prepared SQL statement.";
    /**
     * The text embeds CRLF pairs so the set-then-call example appears on separate lines.
     */
    public static String storedProcParamsNamed = "Parameters to a stored procedure must be explicitly named. Pass the variable name and value as a parameter to the stored procedure. \r\nFor example, \r\nset @param1=123 \r\ncall myproc(@param1)";
    public static String invalidParamType = "The type of the parameters specified is not valid.";
    public static String invalidParamCount = "The number of parameters specified is not valid.";
    public static String handshakeRequired = "Handshake is necessary for communication.";
    public static String nonQueryColumnIndex = "The column index is not supported from nonquery result.";
    public static String statementNotPrepared = "The statement is not prepared.";
    public static String noCurrentRow = "No current row.";
    public static String invalidRowPacket = "Invalid row packet.";
    public static String invalidColumnCount = "Invalid column count.";
    public static String invalidPacketHeader = "Invalid packet header.";
    public static String invalidPacketSize = "Invalid packet size.";
    public static String invalidHandshakeAuthPacket = "Invalid handshake authentication packet.";
    public static String protocolVersionTooLow = "The protocol version must greater than 4.1.";
    public static String unsupportedProtocolVersion = "The driver supports only version 10 of the protocol.";
    public static String invalidAuthSwitchPacket = "Invalid authentication switch request packet";
    public static String expectEofPacket = "Expect an EOF packet.";
    public static String invalidServerResponse = "Invalid response packet from server.";
    public static String noExpectedResponse = "No expected response packet from server.";
    public static String handshakeInitPacketError = "Error creating handshake initialization packet.";
    public static String eofPacketError = "Error creating EOF packet.";
    public static String fieldPacketError = "Error creating field packet.";
    public static String dataPacketError = "Error creating data packet.";
    public static String resultSetHeaderPacketError = "Error creating result set header packet.";
    public static String cannotListFields = "Cannot list fields for table";
    public static String operationTimeout = "The operation is timeout.";
    public static String emptyStatement = "Empty statement.";
    public static String syntaxError = "Syntax error.";
    public static String primaryKeyOnly = "The primary key must be the only criteria of SQL statement.";
    public static String likeOrWhereMissing = "LIKE or WHERE clause is missing.";
    public static String fromClauseMissing = "FROM clause is missing.";
    public static String inputParamCountMismatch = "The input parameter counts do not match.";
    public static String noProcedureOrFunction = "No 'PROCEDURE' or 'FUNCTION' defines.";
    public static String dataPacketNull = "The data packet cannot be null.";
    public static String cannotReadStream = "Cannot read bytes from the stream.";
    public static String cannotWriteStream = "Cannot write bytes to the stream.";
    public static String noParserOrStatement = "No parser or statement.";
    public static String streamModeExpected = "The stream mode is expected.";
}
