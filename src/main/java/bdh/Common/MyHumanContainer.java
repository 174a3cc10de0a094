/*
 * A plain data holder for one model entry, filled either from full catalogue details or as a
 * placeholder row for an item that is still downloading.
 */
package bdh.Common;

import com.pelrivo.core.Enums;

public class MyHumanContainer
{
   public String primaryKey;
   public String displayName;
   public Enums.Sex sex;
   public boolean downloadItem;
   public String description;
   public String uniqueId;
   public String embedded;
   public String share;
   public String category;
   public double price;
   public int orderNumber;
   
   /**
    * The sex string is matched exactly against "male". Any other value, including "Male", maps to
    * FEMALE, and a null value throws NullPointerException.
    */
   public MyHumanContainer(String pk, String name, String sex, String uid, String desc,String embedded,String share, String category, double price, int order)
   {
      this.primaryKey = pk;
      this.displayName = name;
      if(sex.equals("male"))
      {
         this.sex = Enums.Sex.MALE;
      }else
      {
         this.sex = Enums.Sex.FEMALE;
      }
      this.uniqueId = uid;
      this.description = desc;
      this.embedded = embedded;
      this.share = share;
      this.category = category;
      this.price = price;
      this.orderNumber = order;
      // Marks a fully described entry, as opposed to the placeholder that the name-only
      // constructor builds.
      downloadItem = false;
   }
   /**
    * Only the name is set here. The key, ids, links, category and sex stay null and the price and
    * order stay zero, so code reading these entries must allow for that.
    */
   public MyHumanContainer(String name)
   {
      this.displayName = name;
      this.downloadItem = true;
      this.description = "Downloading...";
   }
}
