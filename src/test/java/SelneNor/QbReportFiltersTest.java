package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The report enums and filters written as QBXML report request elements: values
 * parsed without case, None left out, list filters split as CSV, date ranges and their errors.
 */
public class QbReportFiltersTest
{
  private static String xml(EnumBase element)
  {
    StringBuffer sb = new StringBuffer();
    element.appendTo(sb);
    return sb.toString();
  }

  @Test
  void enumsParseAndWriteTheirElements() throws Exception
  {
    assertSame(ItemType.SERVICE, ItemType.fromString("SERVICE"));
    assertEquals("<ItemTypeFilter>Service</ItemTypeFilter>", xml(ItemType.SERVICE));
    assertEquals("", xml(ItemType.NONE));
    assertEquals("<ReportCalendar>FiscalYear</ReportCalendar>", xml(ReportCalendar.parse("fiscalyear")));
    assertEquals("", xml(ReportCalendar.NONE));
    assertEquals("<AccountTypeFilter>IncomeAndExpense</AccountTypeFilter>", xml(AccountTypeFilterType.fromValue("incomeandexpense")));
    assertEquals("<GeneralSummaryReportType>ProfitAndLossStandard</GeneralSummaryReportType>",
        xml(SummaryReportType.parse("ProfitAndLossStandard")));

    QbException3 bad = assertThrows(QbException3.class, () -> ItemType.fromString("bogus"));
    assertEquals("ItemTypeFilterType parsing error. The value [bogus] is not recognized as a valid value.", bad.getMessage());
    assertThrows(QbException3.class, () -> EntityTypeFilterType.fromString(null));
  }

  @Test
  void listFiltersWriteTypesOrListsAndNothingWhenEmpty() throws Exception
  {
    ReportEntityFilter byType = new ReportEntityFilter();
    byType.setFilterType(EntityTypeFilterType.fromString("vendor"));
    assertEquals("<ReportEntityFilter><EntityTypeFilter>Vendor</EntityTypeFilter></ReportEntityFilter>", xml(byType));

    ReportEntityFilter byIds = new ReportEntityFilter();
    byIds.setMode(ListElementType.fromString("listid"));
    byIds.addValue("80000001-1, \"80000002,B\" ,x&y");
    assertEquals("<ReportEntityFilter><ListID>80000001-1</ListID><ListID>80000002,B</ListID><ListID>x&amp;y</ListID>"
        + "</ReportEntityFilter>", xml(byIds));

    ReportEntityFilter withChildren = new ReportEntityFilter();
    withChildren.setMode(ListElementType.FULL_NAME_WITH_CHILDREN);
    withChildren.addValue("Jobs:North");
    assertEquals("<ReportEntityFilter><FullNameWithChildren>Jobs:North</FullNameWithChildren></ReportEntityFilter>",
        xml(withChildren));

    assertEquals("", xml(new ReportEntityFilter()));
  }

  @Test
  void dateRangesWriteTheGivenEndsOnly() throws Exception
  {
    DateRange period = new DateRange("ReportPeriod", "FromReportDate", "ToReportDate");
    assertEquals("", xml(period));
    period.parseRange("2024-01-31:");
    assertEquals("<ReportPeriod><FromReportDate>2024-01-31</FromReportDate></ReportPeriod>", xml(period));
    period.parseRange(":2024-12-31");
    assertEquals("<ReportPeriod><FromReportDate>2024-01-31</FromReportDate><ToReportDate>2024-12-31</ToReportDate></ReportPeriod>",
        xml(period));

    QbException3 noColon = assertThrows(QbException3.class, () -> period.parseRange("2024-01-31"));
    assertEquals("DateRange parsing error. The value [2024-01-31] is not a valid date range.", noColon.getMessage());
    assertThrows(QbException3.class, () -> period.parseRange("31/01/2024:"));
  }
}
