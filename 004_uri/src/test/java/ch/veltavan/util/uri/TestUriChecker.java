/*
 * Checks that UriChecker.checkUrl accepts only paths starting with one slash and rejects relative,
 * protocol-relative and absolute URLs with one message.
 */
package ch.veltavan.util.uri;

import org.junit.Assert;
import org.junit.Test;

public class TestUriChecker
{
  @Test
  public void onlyRelativePathsAreAccepted()
  {
    UriChecker.checkUrl("/restService/person");
    UriChecker.checkUrl("/");
    for (String url : new String[] {"restService/person", "//host/a", "http://host/a"})
    {
      try
      {
        UriChecker.checkUrl(url);
        Assert.fail(url);
      }
      catch (RuntimeException ex)
      {
        Assert.assertEquals("Only relative paths are allowed", ex.getMessage());
      }
    }
  }
}
