/*
 * Connects an IDLOGIKClient to the host and port given by the system properties host and port,
 * each with a built-in default, and sets a licence. It then sends two service tasks, prints each
 * result item the server puts into the task, and finally sends a user.Logoff task.
 */
package com.id.idlogik.boundary.socket;

import com.id.idlogik.app.Task;

import java.util.List;

public class IDLOGIKClientTestApp
{
  public static void main(String[] args)
  {
    try
    {
      /* IDLOGIK-Client instanziieren */
      IDLOGIKClient client = new IDLOGIKClient(System.getProperty("host", "192.168.208.23"), Integer.getInteger("port", 7071));
      
      client.setLicence("LICENCE_KEY_PLACEHOLDER");

      /* Task erzeugen */
      Task task = new Task("graphic.GetImageData");
     
      /* Parameter setzen */
      task.getParameter().put("OID","(0:0-1533386#7831000, 155)");

      /* Task abschicken */
      int result = client.call(task);
      
      // A result of 0 counts as success; for this first task any other code is passed over without
      // output.
      if(result == 0)
      {
        List resultitems = task.getResultItems();
        
        if (resultitems != null)
        {
          /* Ergebnisse durchlaufen */
          for (int i=0; i<resultitems.size(); i++)
          {
           
            System.out.println(resultitems.get(i).toString());
          }
        }
      }
      
      //Task 2
      task = new Task("classification.SearchConcepts");
      
      task.getParameter().put("SEARCHTEXT","Herzinfarkt akut");
      task.getParameter().put("CLASS_IDX","28");
      task.getParameter().put("FORMAT","%C28%T0");

      // The call fills the task's result items in place; the returned int is only a status code.
      result = client.call(task);
      
      if(result == 0)
      {
        List resultitems = task.getResultItems();
        
        if (resultitems != null)
        {
          /* Ergebnisse durchlaufen */
          for (int i=0; i<resultitems.size(); i++)
          {
            System.out.println(resultitems.get(i));
          }
        }
      }
      else
      {
        System.out.println("Fehler beim Aufruf! [" + result + "]");
      }
      
      //User abmelden
      client.call(new Task("user.Logoff"));
    }
    catch(Exception e)
    {
      // Any exception, including one from building the client, is printed, and main then returns
      // normally.
      System.out.println(e);
    }
  }
}
