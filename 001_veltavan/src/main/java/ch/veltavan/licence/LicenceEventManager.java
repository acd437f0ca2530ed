/*
 * A process-wide list of licence events: reports append to it and reads return the events not yet
 * confirmed. Events are never removed; a confirmed one is only filtered out.
 */
package ch.veltavan.licence;

import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Collects the licence events of this process.
 */
public class LicenceEventManager
{
  private static final LicenceEventManager INSTANCE = new LicenceEventManager();

  /**
   * Copy-on-write, so reports and reads from several threads need no lock; each read iterates a
   * snapshot.
   */
  private final List<LicenceEvent> events = new CopyOnWriteArrayList<>();

  private LicenceEventManager()
  {
  }

  public static LicenceEventManager getInstance()
  {
    return INSTANCE;
  }

  /**
   * @param pattern a {@link MessageFormat} pattern for the args
   */
  public void reportLicenceEvent(LicenceEvent.Level level, String licenceParameter, String pattern, Object... args)
  {
    // The message is formatted at once, e.g. pattern "{0} users" with argument 5 gives "5 users".
    events.add(new LicenceEvent(level, licenceParameter, MessageFormat.format(pattern, args)));
  }

  public List<LicenceEvent> getUnconfirmedLicenceEvents()
  {
    return events.stream().filter(event -> !event.isConfirmed()).collect(Collectors.toList());
  }
}
