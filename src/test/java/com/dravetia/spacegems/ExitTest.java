package com.dravetia.spacegems;

import static org.junit.Assert.assertEquals;

import java.security.Permission;

import com.dravetia.spacegems.phone.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J8: Exit on the main menu ends the process with status 0 (the exit is caught here so the test run goes on).
@RunWith(RobolectricTestRunner.class)
public class ExitTest
{
  @Test
  @SuppressWarnings("removal")
  public void exitEndsTheProcess()
  {
    Phone phone = Phone.start(false);
    int[] status = {-1};
    System.setSecurityManager(new SecurityManager()
    {
      @Override
      public void checkPermission(Permission permission)
      {
      }
      
      @Override
      public void checkExit(int code)
      {
        status[0] = code;
        throw new SecurityException("exit " + code);
      }
    });
    try
    {
      phone.tap(phone.find("Exit"));
    }
    catch (SecurityException e)
    {
      // the exit, stopped
    }
    finally
    {
      System.setSecurityManager(null);
    }
    assertEquals(0, status[0]);
  }
}
