package SelneNor;

/**
 * Base interface for generating command text.
 */
public interface QueryTextBuilder {
    /**
     * Builds query text from the provided data row
     */
    String buildText(ParamMap row) throws QbException3;

    /**
     * Builds query text from the provided data row and values
     */
    String buildWithParams(ParamMap row, String[] rowData) throws QbException3;

    /**
     * Builds descriptive text.
     */
    String describe() throws QbException3;
    
    /**
     * Get data source type.
     * @return data source type
     */
    String getTypeName();
}
