/*
 * Turns the string properties of a homology group atom into enum values and IntRange constraints
 * that HomologyPropertyChecker later reads through the getters. readAtomProperties sends each
 * recognised key to a parser, and a parse failure is thrown as IllegalArgumentException, caught
 * per key, logged at trace level and recorded in erroneousFormat, so the remaining keys are still
 * read. Both SIZE and the C text note narrow the one carbon-count range, by intersection once it
 * exists. A field left null means that property sets no constraint.
 */
package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;
import beldetia.util.IntRange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class for handling homology group properties and enveloping them in logical structures
 * 
 */
public class HomologyProperties {
	public enum BranchingType {
		STRAIGHT("STR"), BRANCHED("BRA");
		private final String stringRepresentation;

		BranchingType(String repr) {
			this.stringRepresentation = repr;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}

		/**
		 * Matches the code case-insensitively, so "str" gives STRAIGHT; any other text gives null,
		 * which leaves branching unconstrained.
		 */
		public static BranchingType fromString(String value) {
			if (value.equalsIgnoreCase(STRAIGHT.stringRepresentation)) {
				return STRAIGHT;
			} else if (value.equalsIgnoreCase(BRANCHED.stringRepresentation)) {
				return BRANCHED;
			}
			return null;
		}
	}

	public enum SaturationType {
		SATURATED("SAT"), UNSATURATED("UNS");
		private final String stringRepresentation;

		SaturationType(String repr) {
			this.stringRepresentation = repr;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}

		public static SaturationType fromString(String value) {
			if (value.equalsIgnoreCase(SATURATED.stringRepresentation)) {
				return SATURATED;
			} else if (value.equalsIgnoreCase(UNSATURATED.stringRepresentation)) {
				return UNSATURATED;
			}
			return null;
		}
	}

	public enum RingTypeType {
		FUSED("FU"), MONOCYCLIC("MON");
		private final String stringRepresentation;

		RingTypeType(String repr) {
			this.stringRepresentation = repr;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}

		public static RingTypeType fromString(String value) {
			if (value.equalsIgnoreCase(FUSED.stringRepresentation)) {
				return FUSED;
			} else if (value.equalsIgnoreCase(MONOCYCLIC.stringRepresentation)) {
				return MONOCYCLIC;
			}
			return null;
		}
	}

	public enum SizeType {
		/**
		 * Each size class is a carbon-count range, with HIGH open-ended from 11.
		 */
		LOW("LO", new IntRange("1-6")), MIDDLE("MID", new IntRange("7-10")), HIGH("HI", new IntRange("11-"));

		private final String stringRepresentation;
		private final IntRange range;

		SizeType(String repr, IntRange rangeInp) {
			this.stringRepresentation = repr;
			this.range = rangeInp;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}

		/**
		 * Builds a fresh IntRange from the range's string form, so the unionWith and
		 * intersectionWith calls in processSizeProperty change that new object and not the
		 * constant's own range.
		 */
		private IntRange getRange() {
			return new IntRange(range.toString());
		}

		public static SizeType fromString(String value) {
			for (SizeType t : values()) {
				if (t.stringRepresentation.equalsIgnoreCase(value)) {
					return t;
				}
			}
			return null;
		}

		/**
		 * Returns null when all three flags or none are set; otherwise joins the chosen codes with
		 * single spaces in LO, MID, HI order, so low and hi give "LO HI".
		 */
		public static String toConcatenatedString(boolean low, boolean mid, boolean hi) {
			int numOfOnes = (low ? 1 : 0) + (mid ? 1 : 0) + (hi ? 1 : 0);
			if (numOfOnes == 3 || numOfOnes == 0) {
				return null;
			}
			int remainingOnes = numOfOnes;
			StringBuffer sb = new StringBuffer();
			boolean[] values = new boolean[] { low, mid, hi };
			for (int i = 0; i < values.length; i++) {
				if (values[i]) {
					sb.append(values()[i].toString());
					if (--remainingOnes > 0) {
						sb.append(" ");
					}
				}
			}
			return sb.toString();
		}

		/**
		 * Splits on single spaces and silently drops unknown tokens, so "LO XX HI" gives [LOW,
		 * HIGH] and an empty or unmatched string gives an empty array.
		 */
		public static SizeType[] fromConcatenatedString(String str) {
			String[] elements = str.split(" ");
			ArrayList<SizeType> list = new ArrayList<>();
			for (String s : elements) {
				SizeType t = fromString(s);
				if (t != null) {
					list.add(t);
				}
			}
			return list.toArray(new SizeType[0]);
		}
	}; 

	public enum AttachmentNumberType {
		/**
		 * ONE accepts one or more attachments and MORE accepts two or more.
		 */
		ONE(">", new IntRange("1-")), MORE(">>", new IntRange("2-"));

		final String stringRepresentation;
		IntRange range;

		AttachmentNumberType(String repr, IntRange rangeInp) {
			this.stringRepresentation = repr;
			this.range = rangeInp;
		}

		@Override
		public String toString() {
			return stringRepresentation;
		}

		/**
		 * Returns the constant's own range object, not a copy.
		 */
		public IntRange getRange() {
			return range;
		}
	}

	private static Log log = LogFactory.getLog(HomologyProperties.class);
	/**
	 * Indexed by bond order; only indexes 2 and 3 are ever filled, by the E and Y text notes.
	 */
	private IntRange[] bondTypeRanges = null;
	/**
	 * Keyed by the atomic number that PeriodicSystem resolves from an element symbol in a text
	 * note.
	 */
	private HashMap<Integer, IntRange> atomTypeRanges = null;
	private HashMap<Integer, AttachmentNumberType> atomTypeAttachment = null;
	private IntRange numberOfCarbonAtoms = null;
	private IntRange numberOfHeteroAtoms = null;
	private IntRange numberOfDeuteriums = null;
	private IntRange numberOfTritiums = null;
	private IntRange numberOfRings = null;
	private IntRange numberOfRingAtoms = null;
	private BranchingType branching = null;
	private SaturationType saturation = null;
	private RingTypeType fuseness = null;
	/**
	 * Set when any property failed to parse; it is never reset.
	 */
	private boolean erroneousFormat = false;

	public HomologyProperties() {
		init();
	}

	/**
	 * Must run before any parsing, because the parsers write into these collections without null
	 * checks.
	 */
	private void init() {
		atomTypeRanges = new HashMap<Integer, IntRange>();
		atomTypeAttachment = new HashMap<Integer, AttachmentNumberType>();
		bondTypeRanges = new IntRange[4]; // only single, double and triple
	}

	public HomologyProperties(MolAtom atom) {
		init();
		readAtomProperties(atom);
	}

	/**
	 * Values that are not Strings are skipped, and unknown keys are ignored. Keys are handled in
	 * the set's iteration order, and SIZE and TEXTNOTES both feed numberOfCarbonAtoms.
	 */
	public void readAtomProperties(MolAtom atom) {
		Set<String> keys = atom.propertyKeySet();
		for (String key : keys) {
			try {
				Object value = atom.getProperty(key);
				if (!(value instanceof String)) {
					continue;
				}
				if (key.equalsIgnoreCase("BRANCHING")) {
					branching = BranchingType.fromString((String) value);
				} else if (key.equalsIgnoreCase("SATURATION")) {
					saturation = SaturationType.fromString((String) value);
				} else if (key.equalsIgnoreCase("RINGTYPE")) {
					fuseness = RingTypeType.fromString((String) value);
				} else if (key.equalsIgnoreCase("SIZE")) {
					processSizeProperty((String) value);
				} else if (key.equalsIgnoreCase("DTCOUNT")) {
					processDeuteriumTritium((String) value);
				} else if (key.equalsIgnoreCase("TEXTNOTES")) {
					processTextnote((String) value);
				}
			} catch (IllegalArgumentException e) {
				log.trace(e.getMessage());
				erroneousFormat = true;
			}
		}
	}

	/**
	 * Only the text before the first "/" is used, and it is split on commas; empty entries such as
	 * the one in "C2,,X1" are skipped. Any failure on an entry is rethrown as
	 * IllegalArgumentException carrying the trimmed text. For example, "C2-5,X1,E1/abc" sets
	 * carbon 2-5, heteroatoms 1 and double bonds 1.
	 */
	private void processTextnote(String value) {
		int endIndex = value.contains("/") ? value.indexOf("/") : value.length();
		value = value.substring(0, endIndex);
		String[] notes = value.split(",");
		for (String note : notes) {
			if (note.length() == 0) {
				continue;
			}
			// A one-character entry cannot hold both a code and a range.
			if (note.length() < 2) {
				throw new IllegalArgumentException("Erroneous text note format: " + value);
			}
			try {
				if (Character.isLowerCase(note.charAt(1))) {
					// a two-letter element symbol such as Cl, not a C, X, E or Y term
					processAtomRange(note);
					continue;
				}
				switch (note.charAt(0)) {
				case 'C':
					if (numberOfCarbonAtoms == null) {
						// Unlike X, a repeated C entry intersects with the range already set, and
						// so does a SIZE value.
						numberOfCarbonAtoms = new IntRange(note.substring(1));
					} else {
						numberOfCarbonAtoms.intersectionWith(new IntRange(note.substring(1)));
					}
					break;
				case 'X':
					numberOfHeteroAtoms = new IntRange(note.substring(1));
					break;
				case '>':
					processAttachment(note);
					break;
				// An R entry not followed by A falls through into the N branch below.
				case 'R':
					if (note.charAt(1) == 'A') {
						numberOfRingAtoms = new IntRange(note.substring(2));
						break;
					}
				case 'N':
					if (note.charAt(1) == 'R') {
						numberOfRings = new IntRange(note.substring(2));
						break;
					}
					// otherwise an element symbol starting with R or N
					processAtomRange(note);
					break;
				case 'E':
					bondTypeRanges[2] = new IntRange(note.substring(1));
					break;
				case 'Y':
					bondTypeRanges[3] = new IntRange(note.substring(1));
					break;
				default:
					processAtomRange(note);
				}
			}

			catch (Exception e) {
				throw new IllegalArgumentException("Erroneous text note format: " + value);
			}
		}
	}

	/**
	 * Tries a two-character symbol first. If that lookup throws IllegalArgumentException, it falls
	 * back to one character, with the range starting at index 1: "Cl2" gives Cl with range "2",
	 * and "N3" gives N with range "3". A later entry for the same element replaces the earlier
	 * one.
	 */
	private void processAtomRange(String value) {
		try {
			int rangeStartIndex = 2;
			int atNo = 0;
			try {
				atNo = PeriodicSystem.findAtomicNumber(value.substring(0, 2));
			} catch (IllegalArgumentException ex) {
				rangeStartIndex--;
				atNo = PeriodicSystem.findAtomicNumber(value.substring(0, 1));
			}
			atomTypeRanges.put(atNo, new IntRange(value.substring(rangeStartIndex)));

		} catch (Exception e) {
			throw new IllegalArgumentException("Erroneous text note format: " + value);
		}
	}

	private void processAttachment(String value) {
		// ">>" must be tested first because every ">>" entry also starts with ">".
		if (value.startsWith(">>")) {
			atomTypeAttachment.put(MolAtom.numOf(value.substring(2)), AttachmentNumberType.MORE);
		} else if (value.startsWith(">")) {
			atomTypeAttachment.put(MolAtom.numOf(value.substring(1)), AttachmentNumberType.ONE);
		}
	}

	/**
	 * Locates the first 'd' and the first 't' and takes each range up to the other letter or to
	 * the end. Traces: "d2-3t1" gives D 2-3 and T 1; "t1d2" gives T 1 and D 2; "td2" gives both 2.
	 * "dt2" sets both to 2 and returns early.
	 */
	private void processDeuteriumTritium(String value) {
		value = value.toLowerCase();
		int dIndex = value.indexOf('d');
		int tIndex = value.indexOf('t');

		try {

			if (dIndex > -1) {
				if (tIndex < dIndex) {
					numberOfDeuteriums = new IntRange(value.substring(dIndex + 1));
				} else {
					if (tIndex == dIndex + 1) { // same range
						numberOfDeuteriums = new IntRange(value.substring(dIndex + 2));
						numberOfTritiums = new IntRange(value.substring(dIndex + 2));
						return;
					} else {
						numberOfDeuteriums = new IntRange(value.substring(dIndex + 1, tIndex));
					}
				}
			}

			if (tIndex > -1) {
				if (dIndex < tIndex) {
					numberOfTritiums = new IntRange(value.substring(tIndex + 1));
				} else {
					if (dIndex == tIndex + 1) {
						numberOfTritiums = new IntRange(value.substring(tIndex + 2));
					} else {
						numberOfTritiums = new IntRange(value.substring(tIndex + 1, dIndex));
					}
				}
			}
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Erroneous deuterium count format: " + value, e);
		}
	}

	/**
	 * Unions the listed size ranges, so "LO MID" gives 1-6 joined with 7-10, and then intersects
	 * that with any carbon range already set. A value with no valid size code changes nothing.
	 */
	private void processSizeProperty(String value) {
		SizeType[] types = SizeType.fromConcatenatedString(value);
		if (types.length == 0) {
			return;
		}
		IntRange range = types[0].getRange();
		for (int i = 1; i < types.length; i++) {
			range.unionWith(types[i].getRange());
		}
		if (numberOfCarbonAtoms == null) {
			numberOfCarbonAtoms = range;
		} else {
			numberOfCarbonAtoms.intersectionWith(range);
		}
	}

	public final IntRange getBondTypeRange(int bondType) {
		// Valid orders are 1 to 3, but only 2 and 3 can be non-null.
		if (bondType > 3 || bondType < 1) {
			return null;
		} else {
			return bondTypeRanges[bondType];
		}
	}

	public final Set<Integer> getAtomTypesWithConstraint() {
		// Returns the map's live key-set view.
		return atomTypeRanges.keySet();
	}

	public final IntRange getAtomTypeConstraint(Integer atomType) {
		return atomTypeRanges.get(atomType);
	}

	public final Set<Integer> getAtomTypesWithAttachment() {
		return atomTypeAttachment.keySet();
	}

	public final AttachmentNumberType getAtomTypeAttachment(Integer atomType) {
		return atomTypeAttachment.get(atomType);
	}

	public final IntRange getNumberOfHeteroAtoms() {
		return numberOfHeteroAtoms;
	}

	public final IntRange getNumberOfCarbonAtoms() {
		return numberOfCarbonAtoms;
	}

	public final IntRange getNumberOfDeuteriums() {
		return numberOfDeuteriums;
	}

	public final IntRange getNumberOfTritiums() {
		return numberOfTritiums;
	}

	public final IntRange getNumberOfRings() {
		return numberOfRings;
	}

	public final IntRange getNumberOfRingAtoms() {
		return numberOfRingAtoms;
	}

	public final BranchingType getBranching() {
		return branching;
	}

	public final SaturationType getSaturation() {
		return saturation;
	}

	public final RingTypeType getFuseness() {
		return fuseness;
	}

	/**
	 * Lets callers find out that readAtomProperties caught a parse error, which it does not
	 * rethrow.
	 */
	public boolean hasPropertyErrorWithoutException() {
		return erroneousFormat;
	}
}
