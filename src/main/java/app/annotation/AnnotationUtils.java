package app.annotation;

import java.awt.Color;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

public class AnnotationUtils {

	public final static String ANNO_MODEL_KEY = "vp_anno_model";
	public final static String ANNO_DIAGRAM_KEY = "vp_anno_diagram";
	/**
	 * Tokens are matched as a prefix of the font attribute text, as "id=" followed by the token.
	 */
	public final static String MODEL_ID_TOKEN = "`vpAnnoModel`";
	public final static String DIAGRAM_ID_TOKEN = "`vpAnnoDiagram`";
	
	/**
	 * Collects the ranges of annotations in the document.
	 * Ranges of annotations that carry a model or diagram id are also returned separately.
	 */
	public static ElementRanges findAnnotationRanges(Document doc) {
		// get all ranges of interest ...
		ArrayList ranges = new ArrayList(); // :: IntRange
		ParseState state = new ParseState();
		state.crSeen = false;

		// ids are needed to identify annotations; they are optional
		ArrayList ids = new ArrayList();
					
		Element root = doc.getDefaultRootElement();
		AnnotationUtils.collectRanges(state, ranges, root, ids);
		
		// merge adjacent ranges, if any ...
		Object[] arr = ranges.toArray();
		// The loop runs over a snapshot, so removing from ranges does not shift it. Touching
		// ranges collapse into the later one, for example [0,5] and [5,9] give [0,9].
		int n = arr.length;
		for (int i=0; i<n; i++) {
			IntRange range = (IntRange) arr[i];
			if (i < n - 1) {
				IntRange next = (IntRange) arr[i+1];
				if (range.max == next.min) {
					ranges.remove(range);
					next.min = range.min;
				}
			}
		}
		
		// return array
		int count = ranges.size();
		ElementRanges elemRanges = new ElementRanges();
		// Both arrays are null, not empty, when nothing was found.
		elemRanges.first = count == 0 ? null : (IntRange[]) ranges.toArray(new IntRange[count]);
		
		count = ids.size();
		elemRanges.second = count == 0 ? null : (IntRange[]) ids.toArray(new IntRange[count]);
		
		return elemRanges;
	}

	// helper for findAnnotationRanges; walks result tree starting at root; ranges accumulates anno spans
	private static void collectRanges(ParseState state, ArrayList ranges, Element elem, ArrayList ids) {
		IntRange range = null;
		String name = elem.getName();
		SimpleAttributeSet set;
		// Id flags set here stay pending in state across calls until the next accepted annotation
		// consumes them.
		Object attr = elem.getAttributes().getAttribute(HTML.Tag.FONT); // may carry a model/diagram id
		if (attr instanceof SimpleAttributeSet) {
			// expand attr to test for presence of id ...
			String attrStr = attr.toString();
			if (attrStr != null) {
				if (attrStr.startsWith("id=" + DIAGRAM_ID_TOKEN)) {
					state.diagramIdSeen = true;
				} else if (attrStr.startsWith("id=" + MODEL_ID_TOKEN)) {
					state.modelIdSeen = true;
				}
			}
		}
		
		// collect ranges ...
		if ("content".equals(name)) {
			AttributeSet attrs = elem.getAttributes();
			Object span = attrs.getAttribute(HTML.Tag.SPAN);
			if (span instanceof SimpleAttributeSet) {
				set = (SimpleAttributeSet) span;
				Object cellType = set.getAttribute("celltype");
				if (cellType != null) {
					// ok, there's an annotation
	
					boolean haveAnno = false;
					// Without a prior CR every annotation is taken. After a CR, a run without font
					// is taken and clears the CR, and a run with font is taken only if an id is
					// pending.
					if (!state.crSeen) {
						// no CR seen before
						haveAnno = true;						
					} else {
						// CR seen before; check the font attribute
						attr = attrs.getAttribute(HTML.Tag.FONT);
						if (attr == null) {
							// no font: take it and reset crSeen flag for subsequent runs
							haveAnno = true;
							state.crSeen = false;
						} else {
							if (state.modelIdSeen || state.diagramIdSeen) {
								// is a vp annotation with id ...
								haveAnno = true;
							}
						}
					}
	
					if (haveAnno) {
						range = new IntRange();
						range.min = elem.getStartOffset();
						range.max = elem.getEndOffset();
						
						if (state.modelIdSeen || state.diagramIdSeen) {
							if (state.modelIdSeen) {
								state.modelIdSeen = false;
							}
							if (state.diagramIdSeen) {
								state.diagramIdSeen = false;
							}
							// A separate copy, so later merging in ranges cannot change the id
							// span.
							IntRange idRange = new IntRange();
							idRange.min = range.min;
							idRange.max = range.max;
							ids.add(idRange);
						}
					}
				}
			} else if (!state.crSeen) {
				// there's no span; check if there's a CR in attrs; there can be other attrs. too
				Enumeration attrNames = attrs.getAttributeNames();
				if (attrNames != null) {
					String crToken = "CR";
					// A CR is recognised by an attribute name equal to "CR"; it stays set until a
					// fontless annotation clears it.
					while (!state.crSeen && attrNames.hasMoreElements()) {
						Object xname = attrNames.nextElement();
						if (crToken.equals(xname)) {
							state.crSeen = true;
						}
					}
				}
			}
		}
		
		// Children of an element that produced a range are never visited.
		boolean collectKids = range == null;
		
		// no range here, so recurse into the children (depth first)
		if (collectKids) {
			for (int i=0, n=elem.getElementCount(); i<n; i++) {
				collectRanges(state, ranges, elem.getElement(i), ids);
			}
		} else {
			// handle ranges adjacency
			boolean addIt = true;
			int n = ranges.size();
			if (n > 0) {
				IntRange last = (IntRange) ranges.get(n-1);
				// Ranges are joined across a one-offset gap, for example [0,5] and [6,9] give
				// [0,9].
				if (last.max == range.min - 1) {
					last.max = range.max;
					addIt = false;
				}
			}
	
			if (addIt) {
				ranges.add(range);
			}
		}
	}

	/**
		Return a Pattern for the given glob-style search string, allowing 
		conversion of glob-style search patterns to regular expressions.
		When caseSensitive is true, the pattern is case sensitive.
		
	*/
	public static Pattern globToPattern(final String glob, final boolean caseSensitive) {
		// Backslashes are escaped first, so backslashes added by later steps are not doubled
		// again.
		String pat = glob;
		
		// if the search string does not start with a '*' then a
		// match should only succeed if the string starts with the search string.
		// add a '^' to make this happen.
		// otherwise match strings starting with '*', must strip the leading '*'
		
		pat = pat.replaceAll("[\\\\]", "\\\\\\\\");// add in escape char
		pat = pat.replaceAll("[\\$]", "\\\\\\$");// add in escape char		

		pat = pat.replaceAll("[\\|]", "\\\\\\|");// add in escape char		
		pat = pat.replaceAll("[\\^]", "\\\\^");// add in escape char		
		
		// Only a leading '*' lifts the '^' anchor; '^' in the glob is already escaped, so this
		// anchor is the only bare one.
		if(!pat.startsWith("*")) {
			pat = "^" + pat;
		} else {
			pat = pat.substring(1);
		}
		
		pat = pat.replaceAll("[\\{]", "\\\\{");	// add in escape char
		pat = pat.replaceAll("[\\+]", "\\\\+");// add in escape char
		pat = pat.replaceAll("[\\.]", "\\\\.");// add in escape char			
		pat = pat.replaceAll("[\\(]", "\\\\(");// add in escape char
		pat = pat.replaceAll("[\\)]", "\\\\)");// add in escape char
		pat = pat.replaceAll("[\\[]", "\\\\[");// add in escape char

		// Wildcards are converted after '.' is escaped, so the dots they introduce stay wildcards.
		// For example "a?c*" gives "^a.c.*".
		pat = pat.replaceAll("[?]", ".");
		pat = pat.replaceAll("[*]", ".*");

		// (?s) lets the '.' from '?' and '*' match line breaks too.
		return Pattern.compile("(?s)" + pat, caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}
	
	/**
	 * Compares two strings while recognizing that a null or empty string is less than any other string.
	 * @param s1
	 * @param s2
	 * @return >0 if s1 > s2. 0 if equal or both are null or empty. <0 if s1 < s2. Also returns >0 if s2 is null 
	 * or empty and s1 is not.  Also returns <0 if s1 is null or empty and s2 is not.
	 */
	static public int compareIgnoreCase(String s1, String s2) {
		int rslt = 0;
		if(s1 == null || s1.length() == 0) {
			if(s2 != null && s2.length() > 0) {
				// s1 is null or 0-length but s2 is not, so s1 <
				rslt = -1;
			}
		} else if(s2 == null || s2.length() == 0) {
			// s2 must be < s1 instead
			rslt = 1;
		} else {
			// Regular case: both are non-null, non-0-length.
			// Use standard compare
			rslt = s1.compareToIgnoreCase(s2);
		}
		return rslt;
	}
	
	public static String imagesPath(String projId) {
		return projectBasePath(projId) + "images" + "/";
	}
	public static String modelTypeIconsPath(String projId) {
		return projectBasePath(projId) + "modelTypeIcons" + "/";
	}
	public static String diagramTypeIconsPath(String projId) {
		return projectBasePath(projId) + "diagramTypeIcons" + "/";
	}
	
	public static String docImagesPath(String projId) {
		return projectBasePath(projId) + "docImg" + "/";
	}
	
	
	/**
	 * Path for internal storage of project files.
	 */
	public static String projectBasePath(String projId){
		String pth = StoragePaths.resolve("elaborview_projects/" + projId);
		return pth + "/";
	}
	
	// like equals but treats null and empty as same 
	public static boolean equalsAllowEmpty(String s1, String s2) {
		// Unlike compareIgnoreCase, non-empty strings are compared case-sensitively.
		boolean equal = true;
		if (s1 == null || s1.length() == 0) {
			equal = s2 == null || s2.length() == 0;
		} else if (s2 == null || s2.length() == 0) {
			equal = false;
		} else {
			equal = s1.equals(s2);
		}
		return equal;
	}

	public static String currentUserName(Integer clientID) {
		String usrNm = null;
		// clientID only decides whether the session is consulted. Without a session user, the
		// JVM's user.name is used.
		if (clientID != null) {
			AppContext appContext = AppContextHolder.getInstance().getContext();
			ServerConnectionDto crntCnctDto = appContext.getCurrentConnection();
			if (crntCnctDto != null) {
				SessionManagerI sesionMangr = appContext.getSessionManager(); 
				SessionState sesionState = sesionMangr.getSession(crntCnctDto.getSessionKey());
				if (sesionState != null) {
					usrNm = sesionState.getUser().getName();
				}
			}
		}
		if (usrNm == null) {
			usrNm = System.getProperty("user.name");
		}
		return usrNm;
	}	
	
	/**
	 * Determine if the given color is considered dark.
	 * @param c Color to be tested.
	 * @return true if color is dark.
	 * 
	 */
	public static boolean isDarkColor(Color c) {
		// The weights sum to 1, so t lies in [0,1] and alpha is ignored. Mid grey (128,128,128)
		// gives about 0.50 and counts as dark; pure green gives 0.59 and also counts as dark.
		double t = normalizeChannel(c.getRed()) * 0.3 + normalizeChannel(c.getGreen()) * 0.59 + normalizeChannel(c.getBlue()) * 0.11;
		return t < 0.6;
	}

	// factor out simple op clutter from isDarkColor()
	private static double normalizeChannel(int x) {
		return x / 255.0;
	}
	
	/**
	 * Format date for display.
	 * @param dateTime may be null.
	 * @return formatted date.
	 * 
	 */
	public static String formatDate(Timestamp dateTime) {
		// A new formatter is made per call, with the default locale and time zone. The day has no
		// leading zero.
		return dateTime == null ? "" : new SimpleDateFormat("d MMM yyyy").format(new Date(dateTime.getTime()));
	}	
	
	/**
	 * Rewrites relative icon image paths to file URLs under the project base path.
	 * 
	 */
	public static String rewriteIconPaths(String s, String proId) {
		if(s != null) {
			// Only src values in double quotes that start exactly with these folder names are
			// rewritten.
			s = s.replace("<img src=\"modelTypeIcons/", "<img src=\"file:///" + AnnotationUtils.projectBasePath(proId) + "modelTypeIcons/");
			s = s.replace("<img src=\"diagramTypeIcons/", "<img src=\"file:///" + AnnotationUtils.projectBasePath(proId) + "diagramTypeIcons/");			
		}
		return s;
	}
	
	// walks down the element tree along path; the last matching element accepted by m wins
	public static Element findElementByPath (ElementMatcher m, Element root, int index, String[] path, String arg) {
		Element result = null;
		// index must be a valid position in path. m is consulted only for elements at the last
		// path step.
		String name = path[index];
		for (int i=0, n=root.getElementCount(); i<n; i++) {
			Element elem = root.getElement(i);
			if (name.equals(elem.getName())) {
				if (index == path.length -1) {
					if (m.matches(arg, elem)) {
						result  = elem;
					}
				} else {
					Element found = findElementByPath(m, elem, index + 1, path, arg);
					if (found != null) {
						result = found;
					}
				}
			}
		}

		return result;
	}	
}
