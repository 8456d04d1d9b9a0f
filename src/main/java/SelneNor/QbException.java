/*
 * Carries a numeric error code and message for QuickBooks failures, passed to EncodingException,
 * plus an optional detail string. mapErrorCode turns connection error codes into this class's
 * codes, and getErrorMessage gives the text for a code. The constructor that takes only a code
 * uses getErrorMessage to fill in the message. Constructors without a code use 999, and the one
 * taking a Throwable always reports 700 with the message System error.
 */
package SelneNor;

/**
 * An exception raised by QuickBooks operations.
 */
public class QbException extends EncodingException
{
    /**
     * Stays empty unless the four-argument constructor sets it; no other member here reads or
     * changes it.
     */
    String detail = "";

    /**
     * Maps a QuickBooks connection error code to the corresponding error code of this exception.
     */
    static int mapErrorCode(int qbErrorCode)
    {
        // Most codes map one to one to a 6xx or 8xx code. 3130 and 3140 share 808, 3101 maps to
        // 106, and any code not listed, including negative values, becomes 899.
        switch(qbErrorCode)
        {
            case 2000:
                return 651;
            case 2010:
                return 652;
            case 2020:
                return 653;
            case 2030:
                return 654;
            case 2040:
                return 655;
            case 1000:
                return 801;
            case 1010:
                return 802;
            case 3000:
                return 803;
            case 3090:
                return 804;
            case 3100:
                return 805;
            case 3101:
                return 106;
            case 3120:
                return 807;
            case 3130:
            case 3140:
                return 808;
            case 3175:
                return 809;
            case 3180:
                return 810;
            case 3200:
                return 811;
            case 3205:
                return 812;
            case 3220:
                return 813;
            case 3231:
                return 814;
            case 3240:
                return 815;
            case 3250:
                return 816;
            case 3260:
                return 817;
            case 3280:
                return 818;
            case 3170:
                return 819;
            default:
                return 899;
        }
    }
            
    /**
     * Get string corresponding to error code.
     *
     * @param errorCode The error code.
     */
    static String getErrorMessage(int errorCode)
    {
        // Only the codes listed here have text. Any other code, such as 899 or the 801 to 819
        // range produced by mapErrorCode, gets Unknown.
        switch (errorCode) {
        case   0: return ("No error.");
        case 101: return ("String too long.");
        case 102: return ("Tax identity must be in format ##-#######. (If working with the Canadian edition please set QBXMLVersion first.)");
        case 103: return ("Invalid date format.");
        case 104: return ("Invalid value for enumerated field.");
        case 105: return ("Invalid integer.");
        case 106: return ("Invalid dollar amount.");
        case 107: return ("Invalid boolean value (must be 'true' or 'false').");
        case 108: return ("Invalid number.");
        case 109: return ("Valid US address with City, State, Zip must be specified for 1099 Vendors.");
        case 110: return ("Bad string format.");
        case 201: return ("Required field unspecified.");
        case 301: return ("Array line count must be nonnegative.");
        case 302: return ("Array index out of bounds.");
        case 303: return ("Invalid field index.");
        case 304: return ("Unknown query field.");
        case 401: return ("Field not accessible as a special field.");
        case 402: return ("Write access attempted of readonly field.");
        case 403: return ("Read access attempted of writeonly field.");
        case 501: return ("Only one of BalanceMinimum and BalanceMaximum may be specified.");
        case 601: return ("Could not access QuickBooks.");
        case 602: return ("Could not open specified file.");
        case 603: return ("The version of QuickBooks currently being used is not supported.");
        case 604: return ("QuickBooks has not been installed properly.");
        case 605: return ("The specified file was of an incorrect version.");
        case 606: return ("Could not start QuickBooks. (Possible solution: If QuickBooks is not running you must specify a CompanyFile.)");
        case 607: return ("QuickBooks is open in a mode different than the one requested.");
        case 608: return ("QuickBooks cannot currently be accessed.");
        case 609: return ("An application name must be specified.");
        case 610: return ("A file name must be specified if one is not currently open in QuickBooks.");
        case 611: return ("Access denied.");
        case 612: return ("QuickBooks is busy and cannot open your application in the mode requested.");
        case 613: return ("A company file must be open for this operation.");
        case 651: return ("Authentication failed.");
        case 652: return ("Access not authorized.");
        case 653: return ("Session authentication is required before connecting.");
        case 654: return ("Unsupported signon version.");
        case 655: return ("An internal QuickBooks Online error has occurred.");
        case 699: return ("The connection to QuickBooks has failed for an unknown reason.");
        case 701: return ("QuickBooks does not have a record of the specified message.");
        case 702: return ("The object requested does not exist in QuickBooks.");
        } // switch

        if (errorCode==0) 
            return "No error.";
        else
            return "Unknown.";
    }

    public QbException ()
    {
        // 999 has no entry in getErrorMessage, so this fixed message matches what that lookup
        // would return.
        super (999, "Unknown.");
    }

    public QbException (String message)
    {
        super (999, message);
    }

    public QbException (int errorCode, String message)
    {
        super (errorCode, message);
    }

    public QbException (int errorCode, String message, String detail)
    {
        super (errorCode, message);
        this.detail = detail;
    }

    /**
     * The message comes from getErrorMessage, so new QbException(611) carries Access denied, while
     * new QbException(899) carries Unknown.
     */
    public QbException (int errorCode)
    {
        super (errorCode, getErrorMessage(errorCode));
    }

    /**
     * The given throwable is not passed to the superclass; only code 700 and the fixed message
     * reach it.
     */
    public QbException (Throwable ex)
    {
        super (700, "System error");
    }
}
