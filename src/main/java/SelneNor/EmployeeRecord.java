package SelneNor;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickBooks employee: read by ListID or name (or loaded from a search result), its values,
 * payroll information (pay period, class, earnings, sick and vacation hours) read back, and
 * sent as an EmployeeAdd, or an EmployeeMod once selected for modification. Elements are
 * written in the order QBXML asks; custom fields are set with DataExtMod requests.
 */
public class EmployeeRecord extends QbxmlObject
{
  /** The order of the elements of EmployeeAdd / EmployeeMod. */
  private static final String[] ORDER = { "ListID", "EditSequence", "Name", "IsActive", "Salutation", "FirstName", "MiddleName",
      "LastName", "JobTitle", "EmployeeAddress", "PrintAs", "Phone", "Mobile", "Pager", "PagerPIN", "AltPhone", "Fax", "SSN",
      "Email", "EmployeeType", "Gender", "HiredDate", "ReleasedDate", "BirthDate", "AccountNumber", "Notes" };

  private static final String[] EMPLOYEE_TYPES = { "", "Regular", "Officer", "Statutory", "Owner" };
  private static final String[] GENDERS = { "", "Male", "Female" };
  private static final String[] PAY_PERIODS = { "", "Daily", "Weekly", "Biweekly", "Semimonthly", "Monthly", "Quarterly", "Yearly" };
  private static final String[] ACCRUAL_PERIODS = { "", "BeginningOfYear", "EveryHourOnPaycheck", "EveryPaycheck" };

  /** The sick or vacation hours fields, in QBXML order: {element, value}. */
  private static final String[] HOURS = { "HoursAvailable", "AccrualPeriod", "HoursAccrued", "MaximumHours",
      "IsResettingHoursEachNewYear", "HoursUsed", "AccrualStartDate" };

  private String payPeriod = "", payrollClassId = "", payrollClassName = "", timeData = "";
  private final String[] sick = new String[HOURS.length];
  private final String[] vacation = new String[HOURS.length];
  /** Earnings: {PayrollItemWageRef ListID, FullName, Rate, RatePercent}. */
  private final List<String[]> earnings = new ArrayList<String[]>();
  private boolean earningsChanged = false, clearEarnings = false, payrollChanged = false;
  /** The ListID custom fields are sent for. */
  private String retIdentifier = "";

  public EmployeeRecord()
  {
    super("Employee", "List");
    resetPayroll();
  }

  private void resetPayroll()
  {
    payPeriod = payrollClassId = payrollClassName = timeData = "";
    for (int i = 0; i < HOURS.length; i++)
      sick[i] = vacation[i] = "";
    earningsChanged = clearEarnings = payrollChanged = false;
  }

  /** The element of a field name the operations use. */
  private static String element(String name)
  {
    if (name.equalsIgnoreCase("MiddleInitial"))
      return "MiddleName";
    return name;
  }

  private static boolean isElement(String name)
  {
    for (String e : ORDER)
      if (e.equalsIgnoreCase(name))
        return true;
    return false;
  }

  /**
   * "Name=Value" sets an element of the employee (other names are settings, ClearEarningsFlag
   * clears the earnings); a bare name reads the loaded employee's element, or a setting.
   */
  public String rawField(String field) throws EncodingException
  {
    int eq = field.indexOf('=');
    if (eq < 0)
    {
      String name = element(field.trim());
      if (isLoaded() && get(name).length() > 0)
        return get(name);
      String set = getValueSet(name);
      return set.length() > 0 ? set : config(field.trim());
    }
    String name = element(field.substring(0, eq).trim());
    String value = unquote(field.substring(eq + 1).trim());
    if (name.equalsIgnoreCase("ClearEarningsFlag"))
    {
      clearEarnings = value.equalsIgnoreCase("true") || value.equals("1");
      payrollChanged = true;
    }
    else if (isElement(name))
      setValue(name, value);
    else
      config(field);
    return "";
  }

  // ---------------------------------------------------------------- reading

  @Override
  protected void loaded() throws EncodingException
  {
    resetPayroll();
    earnings.clear();
    String p = "EmployeePayrollInfo.";
    payPeriod = get(p + "PayPeriod");
    payrollClassId = get(p + "ClassRef.ListID");
    payrollClassName = get(p + "ClassRef.FullName");
    timeData = get(p + "UseTimeDataToCreatePaychecks");
    for (int i = 0; i < HOURS.length; i++)
    {
      sick[i] = get(p + "SickHours." + HOURS[i]);
      vacation[i] = get(p + "VacationHours." + HOURS[i]);
    }
    int n = count(p + "Earnings");
    for (int i = 1; i <= n; i++)
    {
      String e = p + "Earnings[" + i + "].";
      earnings.add(new String[] { get(e + "PayrollItemWageRef.ListID"), get(e + "PayrollItemWageRef.FullName"), get(e + "Rate"), get(e + "RatePercent") });
    }
  }

  private String value(String name)
  {
    String set = getValueSet(name);
    return set.length() > 0 || !isLoaded() ? set : get(name);
  }

  private static int indexOf(String[] names, String value)
  {
    for (int i = 1; i < names.length; i++)
      if (names[i].equalsIgnoreCase(value))
        return i;
    return 0;
  }

  public String getListId() { return value("ListID"); }
  public String getName() { return value("Name"); }
  public String getAccountNumber() { return value("AccountNumber"); }
  public String getAddress() { return value("EmployeeAddress"); }
  public String getAltPhone() { return value("AltPhone"); }
  public String getPhone() { return value("Phone"); }
  public String getEmail() { return value("Email"); }
  public String getNotes() { return value("Notes"); }
  public String getSsn() { return value("SSN"); }
  public String getHiredDate() { return value("HiredDate"); }
  public String getReleasedDate() { return value("ReleasedDate"); }

  public boolean getActive()
  {
    String v = value("IsActive");
    return v.length() == 0 || v.equalsIgnoreCase("true");
  }

  /** 0 unspecified, 1 regular, 2 officer, 3 statutory, 4 owner. */
  public int getEmployeeType() { return indexOf(EMPLOYEE_TYPES, value("EmployeeType")); }

  /** 0 unspecified, 1 male, 2 female. */
  public int getGender() { return indexOf(GENDERS, value("Gender")); }

  /** 0 not set, 1 daily ... 7 yearly. */
  public int getPayPeriod() { return indexOf(PAY_PERIODS, payPeriod); }

  /** 0 not set, 1 use time data, 2 do not use time data. */
  public int getTimeDataForPaychecks()
  {
    return timeData.equalsIgnoreCase("UseTimeData") ? 1 : timeData.equalsIgnoreCase("DoNotUseTimeData") ? 2 : 0;
  }

  public String getPayrollClassId() { return payrollClassId; }
  public String getPayrollClassName() { return payrollClassName; }

  /** 0 not set, 1 beginning of year, 2 every hour on paycheck, 3 every paycheck. */
  public int getSickAccrualPeriod() { return indexOf(ACCRUAL_PERIODS, sick[1]); }
  public String getSickAvailable() { return sick[0]; }
  public String getSickAccrued() { return sick[2]; }
  public String getSickMaximum() { return sick[3]; }
  public boolean isSickYearlyReset() { return sick[4].equalsIgnoreCase("true"); }
  public String getSickUsed() { return sick[5]; }
  public String getSickAccrualStartDate() { return sick[6]; }

  public int getVacAccrualPeriod() { return indexOf(ACCRUAL_PERIODS, vacation[1]); }
  public String getVacAvailable() { return vacation[0]; }
  public String getVacAccrued() { return vacation[2]; }
  public String getVacMaximum() { return vacation[3]; }
  public boolean isVacYearlyReset() { return vacation[4].equalsIgnoreCase("true"); }
  public String getVacUsed() { return vacation[5]; }
  public String getVacAccrualStartDate() { return vacation[6]; }

  public int earningsCount() { return earnings.size(); }

  private String[] earning(int index) throws EncodingException
  {
    if (index < 0 || index >= earnings.size())
      throw new QbException(302, "Earnings index " + index + " out of bounds.");
    return earnings.get(index);
  }

  public String getEarningsWageId(int index) throws EncodingException { return earning(index)[0]; }
  public String getEarningsWageName(int index) throws EncodingException { return earning(index)[1]; }
  public String getEarningsRate(int index) throws EncodingException { return earning(index)[2]; }
  public String getEarningsRatePercent(int index) throws EncodingException { return earning(index)[3]; }

  /** This record, written as its last reply. */
  public EmployeeRecord getLinkedRecord()
  {
    return this;
  }

  @Override
  public String toString()
  {
    return getResponseXml();
  }

  // ---------------------------------------------------------------- selecting

  /** Reads the employee with the given ListID and makes the values set afterwards an EmployeeMod of it. */
  public void setId(String id) throws EncodingException
  {
    fetch(id);
    properties.clear();
    setValue("ListID", get("ListID"));
    setValue("EditSequence", get("EditSequence"));
  }

  /** Reads the employee with the given name. */
  public void setName(String name) throws EncodingException
  {
    fetchByName(name);
  }

  /** Selects the employee a delete removes, without reading it. */
  public void setEmployeeId(String id) throws EncodingException
  {
    setValue("ListID", id);
  }

  // ---------------------------------------------------------------- values

  public void setAccountNumber(String v) throws EncodingException { setValue("AccountNumber", v); }
  public void setAltPhone(String v) throws EncodingException { setValue("AltPhone", v); }
  public void setPhone(String v) throws EncodingException { setValue("Phone", v); }
  public void setEmail(String v) throws EncodingException { setValue("Email", v); }
  public void setNotes(String v) throws EncodingException { setValue("Notes", v); }
  public void setSsn(String v) throws EncodingException { setValue("SSN", v); }
  public void setHiredDate(String v) throws EncodingException { setValue("HiredDate", v); }
  public void setReleasedDate(String v) throws EncodingException { setValue("ReleasedDate", v); }
  public void setActive(boolean active) throws EncodingException { setValue("IsActive", active ? "true" : "false"); }

  /** The EmployeeAddress aggregate (an empty one is left out). */
  public void setAddress(String xml) throws EncodingException
  {
    if (xml != null && xml.length() > 0)
      setXmlValue("EmployeeAddress", xml);
  }

  private static String pick(String[] names, int index, String what) throws EncodingException
  {
    if (index < 0 || index >= names.length)
      throw new QbException(104, "Invalid " + what + " " + index + ".");
    return names[index];
  }

  public void setEmployeeType(int type) throws EncodingException
  {
    String v = pick(EMPLOYEE_TYPES, type, "employee type");
    if (v.length() > 0)
      setValue("EmployeeType", v);
  }

  public void setGender(int gender) throws EncodingException
  {
    String v = pick(GENDERS, gender, "gender");
    if (v.length() > 0)
      setValue("Gender", v);
  }

  public void setPayPeriod(int period) throws EncodingException
  {
    payPeriod = pick(PAY_PERIODS, period, "pay period");
    payrollChanged = true;
  }

  public void setTimeDataForPaychecks(int use) throws EncodingException
  {
    if (use < 0 || use > 2)
      throw new QbException(104, "Invalid time data setting " + use + ".");
    timeData = use == 1 ? "UseTimeData" : use == 2 ? "DoNotUseTimeData" : "";
    payrollChanged = true;
  }

  public void setPayrollClassId(String v) { payrollClassId = v == null ? "" : v; payrollChanged = true; }
  public void setPayrollClassName(String v) { payrollClassName = v == null ? "" : v; payrollChanged = true; }

  private void setHours(String[] hours, int field, String value)
  {
    hours[field] = value == null ? "" : value;
    payrollChanged = true;
  }

  public void setSickAccrualPeriod(int p) throws EncodingException { setHours(sick, 1, pick(ACCRUAL_PERIODS, p, "accrual period")); }
  public void setSickAvailable(String v) { setHours(sick, 0, v); }
  public void setSickAccrued(String v) { setHours(sick, 2, v); }
  public void setSickMaximum(String v) { setHours(sick, 3, v); }
  public void setSickYearlyReset(boolean v) { setHours(sick, 4, v ? "true" : "false"); }
  public void setSickUsed(String v) { setHours(sick, 5, v); }
  public void setSickAccrualStartDate(String v) { setHours(sick, 6, v); }

  public void setVacAccrualPeriod(int p) throws EncodingException { setHours(vacation, 1, pick(ACCRUAL_PERIODS, p, "accrual period")); }
  public void setVacAvailable(String v) { setHours(vacation, 0, v); }
  public void setVacAccrued(String v) { setHours(vacation, 2, v); }
  public void setVacMaximum(String v) { setHours(vacation, 3, v); }
  public void setVacYearlyReset(boolean v) { setHours(vacation, 4, v ? "true" : "false"); }
  public void setVacUsed(String v) { setHours(vacation, 5, v); }
  public void setVacAccrualStartDate(String v) { setHours(vacation, 6, v); }

  /** Adds an empty earnings line, set with the setEarnings* methods. */
  public void addEarnings()
  {
    earnings.add(new String[] { "", "", "", "" });
    earningsChanged = payrollChanged = true;
  }

  public void removeEarnings(int index) throws EncodingException
  {
    earning(index);
    earnings.remove(index);
    earningsChanged = payrollChanged = true;
  }

  public void clearEarnings()
  {
    earnings.clear();
    earningsChanged = true;
  }

  private void setEarning(int index, int field, String value) throws EncodingException
  {
    earning(index)[field] = value == null ? "" : value;
    if (field == 2)
      earning(index)[3] = "";
    else if (field == 3)
      earning(index)[2] = "";
    earningsChanged = payrollChanged = true;
  }

  public void setEarningsWageId(int index, String v) throws EncodingException { setEarning(index, 0, v); }
  public void setEarningsWageName(int index, String v) throws EncodingException { setEarning(index, 1, v); }
  public void setEarningsRate(int index, String v) throws EncodingException { setEarning(index, 2, v); }
  public void setEarningsRatePercent(int index, String v) throws EncodingException { setEarning(index, 3, v); }

  /** The ListID the custom fields are sent for. */
  public void setRetIdentifier(String id)
  {
    retIdentifier = id == null ? "" : id;
  }

  /** Sets a custom field (a DataExt of owner 0) of the employee at QuickBooks. */
  public void addCustomField(String name, String value) throws EncodingException
  {
    String owner = retIdentifier.length() > 0 ? retIdentifier : getListId();
    String rq = "<DataExtModRq><DataExtMod><OwnerID>0</OwnerID>" + el("DataExtName", name)
        + "<ListDataExtType>Employee</ListDataExtType><ListObjRef>" + el("ListID", owner) + "</ListObjRef>"
        + "<DataExtValue>" + XmlEscaper.escape(value == null ? "" : value) + "</DataExtValue></DataExtMod></DataExtModRq>";
    readResponse(sendMessages(rq), "DataExtModRs");
  }

  // ---------------------------------------------------------------- writing

  private static String el(String name, String value)
  {
    return value == null || value.length() == 0 ? "" : "<" + name + ">" + XmlEscaper.escape(value) + "</" + name + ">";
  }

  private static int rank(String name)
  {
    String top = name.indexOf('.') > 0 ? name.substring(0, name.indexOf('.')) : name;
    for (int i = 0; i < ORDER.length; i++)
      if (ORDER[i].equals(top))
        return i;
    return ORDER.length;
  }

  private static String hoursXml(String name, String[] hours)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < HOURS.length; i++)
      sb.append(el(HOURS[i], hours[i]));
    return sb.length() == 0 ? "" : "<" + name + ">" + sb + "</" + name + ">";
  }

  /** The elements in QBXML order, then the EmployeePayrollInfo aggregate when payroll values changed. */
  @Override
  protected String propertiesXml()
  {
    java.util.Collections.sort(properties, new java.util.Comparator<String[]>()
    {
      public int compare(String[] a, String[] b)
      {
        return rank(a[0]) - rank(b[0]);
      }
    });
    StringBuilder sb = new StringBuilder(super.propertiesXml());
    if (payrollChanged)
    {
      sb.append("<EmployeePayrollInfo>").append(el("PayPeriod", payPeriod));
      if (payrollClassId.length() > 0 || payrollClassName.length() > 0)
        sb.append("<ClassRef>").append(el("ListID", payrollClassId)).append(el("FullName", payrollClassName)).append("</ClassRef>");
      if (clearEarnings && earnings.isEmpty())
        sb.append("<ClearEarnings>true</ClearEarnings>");
      else if (earningsChanged)
        for (String[] e : earnings)
          sb.append("<Earnings><PayrollItemWageRef>").append(el("ListID", e[0])).append(el("FullName", e[1]))
              .append("</PayrollItemWageRef>").append(e[3].length() > 0 ? el("RatePercent", e[3]) : el("Rate", e[2])).append("</Earnings>");
      sb.append(el("UseTimeDataToCreatePaychecks", timeData));
      sb.append(hoursXml("SickHours", sick)).append(hoursXml("VacationHours", vacation));
      sb.append("</EmployeePayrollInfo>");
    }
    return sb.toString();
  }

  /** Sends the EmployeeAdd (or EmployeeMod) of the values set and loads the employee returned. */
  public void update() throws EncodingException
  {
    submit();
  }

  /** The request of the values set before it is sent, else the last request sent. */
  @Override
  public String getRequestXml()
  {
    if (properties.isEmpty() && !payrollChanged)
      return super.getRequestXml();
    try
    {
      String rq = buildRequest();
      return isSettingTrue("FullRequest") ? frameRequest(rq) : rq;
    }
    catch (EncodingException e)
    {
      return super.getRequestXml();
    }
  }
}
