package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ErrorFactory2Test {

    @Test
    void exceptionMakersCarryCodeAndFormattedMessage() {
        QbException3 e = ErrorFactory2.formatException("500", ErrorFactory2.ID_REQUIRED_FOR_DELETE, new Object[] { "Deposit" });
        assertEquals("500", e.getCode());
        assertEquals("Please enter the ID of the Deposit you want to delete.", e.getMessage());

        e = ErrorFactory2.create("ConnectionException", "Unable to retrieve columns for table [{0}].", "Customers");
        assertEquals("ConnectionException", e.getCode());
        assertEquals("Unable to retrieve columns for table [Customers].", e.getMessage());

        e = ErrorFactory2.create("COS", "You must set one parameter.");
        assertEquals("COS", e.getCode());
        assertEquals("You must set one parameter.", e.getMessage());

        QbException3 w = ErrorFactory2.formatError("500", ErrorFactory2.NONE_VALUE_REQUIRED, "CustomSummaryReport", "summarizerowsby");
        assertTrue(w instanceof WrappedOAuthException);
        assertEquals("For CustomSummaryReport, a value other than 'NONE' must be specified for 'summarizerowsby'.", w.getMessage());
    }

    @Test
    void messageMakersSubstituteArgumentsAndKeepQuotes() {
        assertEquals("The database 'sales' doesn't exist.", ErrorFactory2.format("The database '{0}' doesn't exist.", "sales"));
        assertEquals("Success: 12 results (3400 ms).", Messages.format("Success: {0} results ({1} ms).", 12, 3400L));
        assertEquals("Index {1} of {0}", ErrorFactory2.getMessage("Index {1} of {0}"));
        assertEquals("The value x is not a number.", ErrorFactory2.create("The value {0} is not a number.", new Object[] { "x" }));
        assertEquals("Feature is not supported.", ErrorFactory2.create("Feature is not supported."));
    }
}
