package ch.veltavan.util.annotation;

/**
 * 
 * Annotation to hint to update a referenced library's jar depending jar.
 * 
 * Use in a package-info.java in the project of the depending jar.
 * 
 *
 */
public @interface LibraryUpdateHint
{
  /** Description of the hint */
  String description();
  
  /** Library jar name */
  String library();
  
  /** Optional issue identification */
  String issue() default "";
}
