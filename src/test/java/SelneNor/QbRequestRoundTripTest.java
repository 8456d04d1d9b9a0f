package SelneNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import standin.QuickBooksStandIn;

/**
 * The QuickBooks object requests (NameQueryRequest and the QbEntity add / mod / delete it builds
 * on, QueryBuilder2 paging) against the QuickBooks Remote Connector stand-in of stubs/: a record
 * added is read back by name, modified with its EditSequence, refused with a stale one, deleted.
 */
public class QbRequestRoundTripTest
{
  static class Customer extends NameQueryRequest
  {
    StringField2 listId, editSequence, name, fullName, phone;

    Customer(String conn)
    {
      super(null);
      initFields();
      setConnectionString(conn);
    }

    @Override
    String getElementName()
    {
      return "Customer";
    }

    @Override
    protected void initFields()
    {
      listId = new StringField2(this, "", "Id", "ListID", 2, 0, 0);
      editSequence = new StringField2(this, "", "EditSequence", "EditSequence", 2, 0, 0);
      name = new StringField2(this, "", "Name", "Name", 0, 1, 0);
      fullName = new StringField2(this, "", "FullName", "FullName", 2, 2, 0);
      phone = new StringField2(this, "", "Phone", "Phone", 1, 1, 0);
      columns = new QbField[] { listId, editSequence, name, fullName, phone };
      columnCount = 5;
    }
  }

  @Test
  public void customerAddQueryModifyDelete() throws Exception
  {
    QuickBooksStandIn qb = new QuickBooksStandIn(0, "admin", "secret");
    String conn = "URL=\"" + qb.getUrl() + "\" User=\"admin\" Password=\"secret\" ApplicationName=\"Test\"";
    try
    {
      Customer added = new Customer(conn);
      added.config("Name=Acme & Co");
      added.config("Phone=555-0100");
      added.add();
      String id = added.getObjectId();
      assertTrue(id.length() > 0);
      assertEquals("Acme & Co", added.fullName.getValue());

      // read back by full name (CustomerQueryRq with FullName and OwnerID), then modified
      Customer read = new Customer(conn);
      read.queryByName(" acme & co ");
      assertEquals(id, read.getObjectId());
      assertEquals("555-0100", read.phone.getValue());
      read.config("Phone=555-0199");
      read.update();
      assertNotEquals(added.editSequence.getValue(), read.editSequence.getValue());
      read.get(id);
      assertEquals("555-0199", read.phone.getValue());

      // the first copy's EditSequence is stale now; a name in use is refused
      added.config("Phone=555-0111");
      EncodingException stale = assertThrows(EncodingException.class, added::update);
      assertTrue(stale.getMessage().contains("3200"), stale.getMessage());
      Customer twin = new Customer(conn);
      twin.config("Name=ACME & CO");
      assertTrue(assertThrows(EncodingException.class, twin::add).getMessage().contains("3100"));

      // paging by iterator: two pages of two customers and one
      for (String n : new String[] { "Beta", "Gamma" })
      {
        Customer c = new Customer(conn);
        c.config("Name=" + n);
        c.add();
      }
      QueryBuilder2 search = new QueryBuilder2();
      search.setConnectionString(conn);
      search.setQueryType(12);
      search.setPageSize(2);
      search.search();
      assertEquals(2, search.getResultCount());
      assertEquals(1, search.getRemaining());
      search.fetchNextPage();
      assertEquals(1, search.getResultCount());
      assertTrue(search.getResult(0).contains("<Name>Gamma</Name>"), search.getResult(0));
      assertEquals(0, search.getRemaining());

      // deleted: ListDelRq, then the query finds nothing
      read.delete();
      assertThrows(EncodingException.class, () -> new Customer(conn).queryByName("Acme & Co"));
      assertThrows(EncodingException.class, () -> new Customer(conn).get(id));
      assertThrows(EncodingException.class, read::delete);

      // a wrong password gets HTTP 401
      Customer refused = new Customer(conn.replace("secret", "wrong"));
      EncodingException e = assertThrows(EncodingException.class, () -> refused.queryByName("Beta"));
      assertTrue(e.getMessage().contains("401 Authorization Required"), e.getMessage());
    }
    finally
    {
      qb.stop();
    }
  }
}
