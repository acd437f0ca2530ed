package ch.veltavan.licence;

import ch.veltavan.log.Logger;
import ch.veltavan.util.Feedback;
import ch.veltavan.util.file.FileFilterAffix;

import java.io.File;

/**
 * Handles invalid licence
 */
public class InvalidLicenceHandler 
{
  private static final Logger LOGGER = Logger.getLogger("licence");
  private Feedback fFeedback;
  private File fDemoLicence;
  
  /**
   * @param demoLicence demo licence file;
   * @param feedback what to report to user
   */
  public InvalidLicenceHandler(Feedback feedback, File demoLicence) 
  {
    this.fFeedback = feedback == null ? Feedback.createDefault(LOGGER) : feedback;
    this.fDemoLicence = demoLicence;
  }

  /**
   * @param errorCause licence check result; 0 or less is handled as a licence error
   * @param lf licence file directory or a licence file
   */
  public void handle(int errorCause, File lf)
  {
    // A positive result counts as a valid licence and leaves the files untouched.
    if (errorCause > 0)
    {
      return;
    }
    Object yesOption = "yes";
    Object noOption = "no";

    Object selected = fFeedback.option("Licence error in file '" + lf + "'",
            "Use demo licence?", yesOption, noOption);
    // Compared by identity, so only the exact object passed as the yes option counts as a yes.
    if (selected == yesOption) {
      if (lf != null && lf.exists()) {
        if (lf.isDirectory()) {
          // For a directory, only the first .lic file that is listed is renamed.
          File[] files = lf.listFiles(new FileFilterAffix(null, ".lic", true));
          lf = files.length > 0 ? files[0] : null;
        }
        if (lf != null) {
          // The old licence gets the suffix .invalid, for example demo.lic becomes
          // demo.lic.invalid.
          File invalidLf = new File(lf.getPath() + ".invalid");
          lf.renameTo(invalidLf);
          LOGGER.error("Renamed invalid licence to {0}", invalidLf);
        }
      }
      if (fDemoLicence.exists()) {
        try
        {
          LOGGER.info("Attempting to install demo licence.");
          SignedLicence.installLicence(fDemoLicence);
          LOGGER.info("Demo licence installed.");
        } catch (Exception ex) {
          // The exception is not logged; only this message is.
          LOGGER.error("Could not install demo licence");
        }
      } else {
        LOGGER.error("Demo licence not found");
      }
    }
  }
}
