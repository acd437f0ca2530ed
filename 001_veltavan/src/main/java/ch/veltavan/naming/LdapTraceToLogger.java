package ch.veltavan.naming;

import ch.veltavan.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Collects LDAP trace output and writes each block that ends with an empty line
 * to the logger as debug message.
 */
public class LdapTraceToLogger extends ByteArrayOutputStream
{
  private static final int NEW_LINE = '\n';

  private Logger logger;

  public LdapTraceToLogger(Logger logger)
  {
    this.logger = logger;
  }

  @Override
  public synchronized void write(int b)
  {
    super.write(b);
    // A block is flushed when it ends in an empty line, "\n\n" or "\n\r\n". The count checks keep
    // a buffer of only "\n\n" or "\r\n\r\n" unflushed.
    if (count > 2 && buf[count - 1] == NEW_LINE && (buf[count - 2] == NEW_LINE
            || count > 4 && buf[count - 2] == '\r' && buf[count - 3] == NEW_LINE))
    {
      // Decoding happens only at flush, so multi-byte UTF-8 chars written byte by byte stay
      // intact.
      String message = new String(buf, 0, count, StandardCharsets.UTF_8);
      message = message.trim(); // remove newlines at the end
      message = StringUtils.remove(message, '\r'); // for DOS-newlines

      logger.debug(message);
      reset();
    }
  }
}
