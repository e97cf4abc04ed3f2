package app.annotation;

import java.util.Comparator;

/**
 * Orders assigned projects by name, ignoring case; elements must be ProjectData.
 */
class ProjectComparator implements Comparator {

   final UpdateCheckThread thread;

   ProjectComparator(UpdateCheckThread thread) {
      this.thread = thread;
   }

   public int compare(Object o1, Object o2) {
      return AnnotationUtils.compareIgnoreCase(((ProjectData) o1).getName(), ((ProjectData) o2).getName());
   }
}
