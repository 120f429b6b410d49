/*
 * Stores ambiguous-aromatic-ring markers as atom property keys and uses shortest paths cached on
 * R-group members to spread those markers, or aromatic bond types, along routes between a member's
 * attachment points. initAromatize builds the caches as a ShortestPath property on members with
 * more than one attachment atom. markAmbigAromPathsInRgroupMembers, aromatize and markushAromatize
 * read those caches, and finishAromatize drops them. Markers are either the bare AMBIG_RING key or
 * AMBIG_RING followed by an index, and rings are returned as arrays of atom indexes.
 */
package beldetia.enumeration;

import beldetia.common.util.IntVector;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.struc.SelectionMolecule;
import beldetia.util.ShortestPath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility methods for Markush aromatize
 */
public class AromUtil {

    /**
     * Prefix of every ambiguous ring marker key; the bare prefix is itself used as a marker by
     * getMarkedRing, markushAromatize and the two-argument markAtoms.
     */
    private static final String AMBIG_RING = "AMBIG_RING";
    private static final int AMBIG_RING_LEN = AMBIG_RING.length();

    /**
     * Shared value stored under each marker key; in this class only the presence of the key is
     * ever tested, so the value carries no meaning.
     */
    private static final Integer MARKER = new Integer(1);


    /**
     * Builds an indexed marker key, for example i = 3 gives AMBIG_RING3.
     */
    public static String createAmbigAromRingMarker(int i) {
        return AMBIG_RING + i;
    }

    /**
     * Inverse of createAmbigAromRingMarker: AMBIG_RING3 gives 3, and the bare AMBIG_RING key gives
     * -1. A suffix that is not an integer makes parseInt throw NumberFormatException, and the
     * assert only runs when assertions are enabled.
     */
    public static int getAmbigAromRingMarkerIndex(String marker) {
        assert marker.startsWith(AMBIG_RING);
        return marker.length() > AMBIG_RING_LEN ?
                Integer.parseInt(marker.substring(AMBIG_RING_LEN)) : -1;
    }


    /**
     * Marks an atom with a property.
     */
    public static void markAtom(MolAtom atom, String marker) {
        // The marker is the property key, so marking an atom twice with the same marker still
        // leaves one entry.
        atom.putProperty(marker, MARKER);
    }

    /**
     * Checks whether a MolAtom is marked with a property.
     */
    public static boolean isMarkedAtom(MolAtom atom, String marker) {
        return atom.containsPropertyKey(marker);
    }

    public static void unmarkAtom(MolAtom atom, String marker) {
        atom.removeProperty(marker);
    }


    /**
     * if multiple markers then only first is returned
     */
    public static String getFirstAmbigAromRingMarker(MolAtom atom) {
        // "First" is the first match in the property key set's iteration order; the bare
        // AMBIG_RING key also passes the prefix test. Null is returned when no key starts with the
        // prefix.
        Set<String> props = atom.propertyKeySet();
        for (String prop : props) {
            if (prop.startsWith(AMBIG_RING)) {
                return prop;
            }
        }
        return null;
    }

    public static boolean hasAmbigAromRingMarker(MolAtom atom) {
        String m = getFirstAmbigAromRingMarker(atom);
        return m != null;
    }

    /**
     * Stops at the first ambiguous ring key of atom1 that atom2 also holds; false when atom1 has
     * none.
     */
    public static boolean haveCommonAmbigAromRingMarker(MolAtom atom1, MolAtom atom2) {
        Set<String> props = atom1.propertyKeySet();
        for (String prop : props) {
            if (prop.startsWith(AMBIG_RING)) {
                if (atom2.containsPropertyKey(prop)) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Collects the keys into a new set, so callers may change properties while iterating it, as
     * clearAmbigAromRingMarkers does when it removes them.
     */
    public static Set<String> getAmbigAromRingMarkers(MolAtom atom) {
        Set<String> props = atom.propertyKeySet();
        Set<String> markers = new HashSet<String>();
        for (String prop : props) {
            if (prop.startsWith(AMBIG_RING)) {
                markers.add(prop);
            }
        }
        return markers;
    }


    /**
     * Intersection of the two atoms' ambiguous ring keys: {AMBIG_RING1, AMBIG_RING2} and
     * {AMBIG_RING2} give {AMBIG_RING2}. An empty set means they share none.
     */
    public static Set<String> getCommonAmbigAromRingMarkers(MolAtom atom1, MolAtom atom2) {
        Set<String> props = atom1.propertyKeySet();
        Set<String> markers = new HashSet<String>();
        for (String prop : props) {
            if (prop.startsWith(AMBIG_RING)) {
                if (atom2.containsPropertyKey(prop)) {
                    markers.add(prop);
                }
            }
        }
        return markers;
    }


    /**
     * Molecule property key under which a member's ShortestPath cache lives between initAromatize
     * and finishAromatize.
     */
    private static final String SHORTEST_PATH = "SHORTEST_PATH";

    private static void setShortestPath(Molecule mol, ShortestPath shortestPath) {
        mol.setPropertyObject(SHORTEST_PATH, shortestPath);
    }

    private static ShortestPath getShortestPath(Molecule mol) {
        return (ShortestPath)mol.getPropertyObject(SHORTEST_PATH);
    }

    private static void clearShortestPath(Molecule mol) {
        // The property is set to null rather than removed; getShortestPath then returns null,
        // which every caller treats as no cache.
        mol.setPropertyObject(SHORTEST_PATH, null);
    }




    /**
     * Marks atoms in path of lowest length between atom pairs that resides in an R# group
     * and are marked and connected to existing R# atom that is/will be substituted by some R#
     * atoms.
     * This function is used by the aromatizer.
     * @param rgmol
     */
    public static void markAmbigAromPathsInRgroupMembers(RgMolecule rgmol) {
        // initAromatize builds the path caches and returns false when it created none, in which
        // case there is nothing to mark.
        if (!initAromatize(rgmol)) {
            return;
        }

        MoleculeGraph union = rgmol.getGraphUnion();

        int count = union.getAtomCount();
        // Only R# atoms with at least two bonds can have two ligands that share a ring marker.
        for (int i = 0; i < count; ++i) {
            MolAtom atom = union.getAtom(i);
            // 134: R# atom
            if (atom.getAtno() == 134 && atom.getBondCount() >= 2) {
                // findRgroupIndex gives -1 when the R# atom names a group the molecule does not
                // define.
                int rgindex = rgmol.findRgroupIndex(atom.getRgroup());
                if (rgindex != -1) {
                    int memberCount = rgmol.getRgroupMemberCount(rgindex);
                    for (int j = 0; j < memberCount; ++j) {
                        Molecule rgroup = rgmol.getRgroupMember(rgindex, j);
                        markShortestPaths(rgmol, atom, rgroup);
                    }
                }
            }
        }

        // Drops the cached paths so they do not remain as molecule properties after marking.
        finishAromatize(rgmol);
    }

    /**
     * For each pair of a member's attachment points, checks whether the R# atom's ligands at the
     * same two positions share ambiguous ring markers. If they do, those markers are copied onto
     * every atom of the shortest path joining the two attachments.
     */
    private static void markShortestPaths(RgMolecule rgmol, MolAtom ratom, Molecule rgroup) {
        ShortestPath shortestPath = getShortestPath(rgroup);
        if (shortestPath == null) {
            return;
        }

        MolAtom[] rligands = MolImportUtil.getLigandsInOrder(ratom);

        MolAtom[] attachments = MolImportUtil.getAttachments(rgroup);

        // Ligand i is paired with attachment i, so the member must not have more attachment points
        // than the R# atom has ligands.
        for (int i = 0; i < attachments.length; ++i) {
            for (int j = i + 1; j < attachments.length; ++j) {
                Set<String> markers = getCommonAmbigAromRingMarkers(rligands[i], rligands[j]);
                if (!markers.isEmpty()) {
                    int a1 = rgroup.indexOf(attachments[i]);
                    int a2 = rgroup.indexOf(attachments[j]);
                    // When no path exists, or() supplies an empty array and the marking loop runs
                    // zero times.
                    int path[] = shortestPath.getPath(a1, a2).or(new int[0]);
                    int count = path.length;
                    markShortestPath(rgmol, rgroup, path, count, markers);
                }
            }
        }
    }


    /**
     * Marks path. Process recursively R# atoms.
     * @param rgmol
     * @param rgroup
     * @param path
     * @param count
     */
    private static void markShortestPath(RgMolecule rgmol, Molecule rgroup, int[] path, int count, Set<String> markers) {
        // Each path atom gets all the markers. When a path atom is itself an R# atom of a defined
        // group, the path atoms just before and after it tell which two of its ligand positions
        // the path passes through. Marking then recurses into every member of that group between
        // the matching attachments.
        for (int k = 0; k < count; ++k) {
            MolAtom patom = rgroup.getAtom(path[k]);
            for (String marker : markers) {
                markAtom(patom, marker);
            }

            if (patom.getAtno() == 134) {
                int rgindex = rgmol.findRgroupIndex(patom.getRgroup());
                if (rgindex != -1) {
                    // getLigandOrder is made zero-based by subtracting 1; ligand orders 1 and 3
                    // give the pair {0, 2}.
                    int [] pair = new int[] {
                        patom.getLigandOrder(rgroup.getAtom(path[k-1])) - 1,
                        patom.getLigandOrder(rgroup.getAtom(path[k+1])) - 1 };
                    markShortestPathsInRgroupMembers(rgmol, rgindex, pair, markers);
                }
            }
        }
    }


    /**
     * Members without a cached path, such as members with a single attachment atom, are skipped.
     */
    private static void markShortestPathsInRgroupMembers(RgMolecule rgmol, int rgindex, int[] pair, Set<String> markers) {
        int memberCount = rgmol.getRgroupMemberCount(rgindex);
        for (int j = 0; j < memberCount; ++j) {
            Molecule rgroup = rgmol.getRgroupMember(rgindex, j);
            ShortestPath shortestPath = getShortestPath(rgroup);
            if (shortestPath == null) {
                continue;
            }

            MolAtom[] attachments = MolImportUtil.getAttachments(rgroup);
            int a1 = rgroup.indexOf(attachments[pair[0]]);
            int a2 = rgroup.indexOf(attachments[pair[1]]);
            int path[] = shortestPath.getPath(a1, a2).or(new int[0]);
            int count = path.length;

            // Recursion continues through nested R# atoms on this path and ends when a path holds
            // no R# atom of a defined group.
            markShortestPath(rgmol, rgroup, path, count, markers);
        }
    }
    

    /**
     * Copy all ambig ring markers that are common in both source atoms to the
     * target atom.
     * @param to atom that receives the markers
     * @param from1 source atom
     * @param from2 source atom
     */
    static void copyAmbigAromRingMarkers(MolAtom to, MolAtom from1, MolAtom from2) {
        Set<String> commonMarkers = getCommonAmbigAromRingMarkers(from1, from2);
        // Nothing is added when the two sources share no marker.
        for (String marker : commonMarkers) {
            markAtom(to, marker);
        }
    }



    
    /**
     * Clears all ambiguous ring markers from a molecule.
     * @param mol
     */
    public static void clearAmbigAromRingMarkers(Molecule mol) {
        // Removes from each atom of the graph union every key starting with the prefix, both the
        // bare and the indexed ones.
        MoleculeGraph union = mol.getGraphUnion();
        int count = union.getAtomCount();
        for (int i = 0; i < count; ++i) {
            clearAmbigAromRingMarkers(union.getAtom(i));
        }

    }

    private static void clearAmbigAromRingMarkers(MolAtom atom) {
        Set<String> markers = getAmbigAromRingMarkers(atom);
        for (String marker : markers) {
            unmarkAtom(atom, marker);
        }
    }

    /**
     * Scans from the last atom down and returns the ring reached from the first atom holding the
     * bare AMBIG_RING key, or null when no atom has it. Indexed markers are not matched here.
     */
    public static int[] getMarkedRing(Molecule mol) {
        for (int i = mol.getAtomCount() - 1; i >= 0; --i) {
            MolAtom atom = mol.getAtom(i);
            if (isMarkedAtom(atom, AMBIG_RING)) {
                return getMarkedRing(mol, atom);
            }
        }
        return null;
    }


    /**
     * Assumes that ring atoms are adjacents.
     * @param mol
     * @param atom
     */
    private static int[] getMarkedRing(Molecule mol, MolAtom atom) {
        IntVector v = new IntVector();

        v.addElement(mol.indexOf(atom));
        MolAtom head = atom;

        // prev starts as null, so the first step may go to either marked neighbour of the start
        // atom.
        MolAtom prev = null;
        MolAtom next = null;
        // Follows marked neighbours, never stepping straight back, and adds each atom's index
        // until the walk returns to the start. A marked six-ring gives six indexes in walk order,
        // beginning with the given atom. The walk needs the marked atoms to form one closed cycle.
        while ((next = getNextMarkedAtom(atom, prev)) != head) {
            prev = atom;
            atom = next;
            v.addElement(mol.indexOf(atom));
        }

        return v.toArray();
    }

    /**
     * Scans ligands from the highest bond index down and returns the first marked one other than
     * prev; null when there is none.
     */
    private static MolAtom getNextMarkedAtom(MolAtom atom, MolAtom prev) {
        for (int i = atom.getBondCount() - 1; i >= 0; --i) {
            MolAtom next = atom.getLigand(i);
            if (next != prev && isMarkedAtom(next, AMBIG_RING)) {
                return next;
            }
        }
        return null;
    }


    /**
     * Uses the bare AMBIG_RING key, the one read by getMarkedRing and markushAromatize.
     */
    public static void markAtoms(MoleculeGraph union, int[] indexes) {
        markAtoms(union, indexes, AMBIG_RING);
    }

    /**
     * Indexed variant: markerIndex 2 marks the atoms with AMBIG_RING2.
     */
    public static void markAtoms(MoleculeGraph union, int[] indexes, int markerIndex) {
        markAtoms(union, indexes, createAmbigAromRingMarker(markerIndex));
    }

    private static void markAtoms(MoleculeGraph union, int[] indexes, String marker) {
        for (int i = 0; i < indexes.length; ++i) {
            markAtom(union.getAtom(indexes[i]), marker);
        }
    }

    public static void unmarkAtoms(MoleculeGraph union, int[] indexes, String marker) {
        for (int i = 0; i < indexes.length; ++i) {
            unmarkAtom(union.getAtom(indexes[i]), marker);
        }
    }


    /**
     * Unmarks all markers related to markush aromatize.
     * @param union
     */
    public static void unmarkMol(MoleculeGraph union) {
        // Removes only the bare AMBIG_RING key; indexed markers stay, and
        // clearAmbigAromRingMarkers removes those.
        unmarkMol(union, AMBIG_RING);
    }

    public static void unmarkMol(MoleculeGraph union, String marker) {
        for (int i = union.getAtomCount() - 1; i >= 0; --i) {
            unmarkAtom(union.getAtom(i), marker);
        }
    }





    
    /**
     * Create shortest paths for all Markush substituents that are connected by at least
     * two attachment atoms.
     */
    public static boolean initAromatize(RgMolecule rgmol) {
        // Members are visited from the last group and last member down. The result tells whether
        // any new ShortestPath was created.
        boolean multiattach = false;

        for (int i = rgmol.getRgroupCount() - 1; i >= 0; --i) {

            for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; --j) {

                Molecule rgroup = rgmol.getRgroupMember(i, j);
                
                // An existing cache is taken to mean the caches are already built, so the method
                // returns true at once.
                if (getShortestPath(rgroup) != null) {
                    return true;
                }

                if (hasMultipleAttachments(rgroup)) {
                    multiattach = true;
                    ShortestPath shortestPath = new ShortestPath(rgroup);
                    setShortestPath(rgroup, shortestPath);
                } else if (rgroup.getAtomCount() > 1) {
                    // A member of more than one atom with fewer than two attachment atoms ends the
                    // scan of its group, so that group's lower-indexed members are not examined.
                    break;
                }
            }
        }


        return multiattach;
    }

    /**
     * Returns true as soon as a second attachment point atom is counted.
     */
    private static boolean hasMultipleAttachments(MoleculeGraph m) {
        int count = 0;
        for (int i = m.getAtomCount() - 1; i >= 0; --i) {
            // 138: attachment point atom
            if (m.getAtom(i).getAtno() == 138) {
                ++count;
                if (count > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    
    /**
     * Wrapper function to getSSSR: large molecules are processed by fragments.
     */
    public static int[][] getSSSR(MoleculeGraph mol) {
        // Molecules not flagged as large go straight to getSSSR.
        if (!mol.isLargeMolecule()) {
            return mol.getSSSR();
        }


        // Each atom is tagged with its own index, so ring entries computed inside a fragment can
        // be mapped back to this molecule. A fragment ring {0, 1, 2} whose atoms were tagged 7, 8,
        // 9 becomes {7, 8, 9}.
        final String ATOMINDEX = "ATOMINDEX";
        for (int i = mol.getAtomCount() - 1; i >= 0; --i) {
            mol.getAtom(i).putProperty(ATOMINDEX, i);
        }

        MoleculeGraph[] frags = mol.findBasicFrags(SelectionMolecule.class);

        List<int []> sssrList = new ArrayList<int []>();
        for (MoleculeGraph frag : frags) {
            int[][] sssr = frag.getSSSR();

            for (int[] r : sssr) {
                for (int i = 0; i < r.length; ++i) {
                    // The ring arrays are rewritten in place before they are collected.
                    r[i] = (Integer)frag.getAtom(r[i]).getProperty(ATOMINDEX);
                }
                sssrList.add(r);
            }
        }

        // Removes the temporary tags so the index property does not stay on the atoms.
        for (int i = mol.getAtomCount() - 1; i >= 0; --i) {
            mol.getAtom(i).removeProperty(ATOMINDEX);
        }

        return sssrList.toArray(new int[sssrList.size()][]);
    }



    /**
     * Clear shortest paths from substituents.
     * @param mol
     */
    public static void finishAromatize(Molecule mol) {
        // Only an RgMolecule has member caches; any other Molecule is left unchanged.
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule)mol;
            for (int i = rgmol.getRgroupCount() - 1; i >= 0; --i) {
                for (int j = rgmol.getRgroupMemberCount(i) - 1; j >= 0; --j) {
                    clearShortestPath(rgmol.getRgroupMember(i, j));
                }
            }
        }
    }



    /**
     * Returns null if any atom is null rather than a partial array; otherwise entry i is the
     * molecule index of atoms[i].
     */
    private static int[] getAtomIndexes(MoleculeGraph mol, MolAtom[] atoms) {
        int[] indexes = new int[atoms.length];
        for (int i = 0; i < atoms.length; ++i) {
            if (atoms[i] == null) {
                return null;
            }
            indexes[i] = mol.indexOf(atoms[i]);
        }
        return indexes;
    }


    /**
     * Make all paths between aromatic bonded atoms aromatic that reside in an R# group
     * and are connected to existing R# atom that will have some substituent R# atoms.
     * @param ratom
     * @param rgroup
     */
    public static void aromatize(MolAtom ratom, Molecule rgroup) {
        // Without the cache built by initAromatize, the member is left unchanged.
        ShortestPath shortestPath = getShortestPath(rgroup);
        if (shortestPath == null) {
            return;
        }

        // Pairs hold ligand positions of the R# atom, which are used directly as positions in the
        // member's attachment array.
        int[][] attachmentPairs = getAromaticAttachmentPairs(ratom, rgroup);
        if (attachmentPairs == null) {
            return;
        }

        MolAtom[] attachments = MolImportUtil.getAttachments(rgroup);

        for (int[] pair : attachmentPairs) {
            int a1 = rgroup.indexOf(attachments[pair[0]]);
            int a2 = rgroup.indexOf(attachments[pair[1]]);
            int path[] = shortestPath.getPath(a1, a2).or(new int[0]);
            int count = path.length;

            // set aromatic bonds
            for (int k = count - 1; k >= 1; --k) {
                // Consecutive path atoms are bonded, so getBondTo finds the bond; a path of n
                // atoms changes n - 1 bonds.
                MolBond bond = rgroup.getAtom(path[k]).getBondTo(rgroup.getAtom(path[k-1]));
                bond.setType(MolBond.AROMATIC);
            }
        }
    }


    /**
     * Searches aromatic connections.
     * @param ratom
     * @param rgroup
     * @return index pairs in ligand indexes (not rgroup indexes)
     */
    private static int[][] getAromaticAttachmentPairs(MolAtom ratom, Molecule rgroup) {
        // A member with no bonds has no path to aromatize.
        if (rgroup.getBondCount() == 0) {
            return null;
        }
        if (!hasAromaticBond(ratom)) {
            return null;
        }

        MolAtom[] rligands = MolImportUtil.getLigandsInOrder(ratom);

        // search aromatic connections
        IntVector aromAttachments = new IntVector();
        for (int i = 0; i < rligands.length; ++i) {
            MolBond bond = ratom.getBondTo(rligands[i]);
            // Records ligand positions, not atom indexes, whose bond to the R# atom is aromatic.
            if (bond.getType() == MolBond.AROMATIC) {
                aromAttachments.add(i);
            }
        }
        int size = aromAttachments.size();
        	
        // Fewer than two aromatic ligands give no pair; exactly two form the only pair, with no
        // ring check.
        if (size < 2) {
            return null;
        }
        if (size == 2) {
            return new int [][] {{ aromAttachments.get(0), aromAttachments.get(1) }};
        }

        // check ring
        List<int[]> pairs = new ArrayList<int[]>();
        MoleculeGraph mol = ratom.getParent();
        assert mol != null;
        // With three or more aromatic ligands, a pair is kept only when both ligands lie in one
        // smallest ring. For aromatic positions 0, 1 and 2 where only 0 and 2 share a ring, the
        // result is {{0, 2}}.
        int[][] sssr = mol.getSSSR();

        for (int i = 0; i < size; ++i) {
            int attach1 = aromAttachments.get(i);
            int a = mol.indexOf(rligands[attach1]);
            for (int j = i + 1; j < size; ++j) {
                int attach2 = aromAttachments.get(j);
                int b = mol.indexOf(rligands[attach2]);
                if (sameRing(a, b, sssr)) {
                    pairs.add(new int[] { attach1, attach2 });
                }
            }
        }
        return pairs.toArray(new int[pairs.size()][]);
    }

    /**
     * Tests each ring separately; a ring counts when its entries match a or b twice in total, as
     * happens when each index occurs once in it.
     */
    private static boolean sameRing(int a, int b, int[][] sssr) {
        for (int[] r : sssr) {
        	int k = 0;
        	for (int x : r) {
        		if (x == a) {
        			++k;
        		}
        		if (x == b) {
        			++k;
        		}
        	}
        	if (k == 2) {
        		return true;
        	}
        }
        return false;
    }

    /**
     * Calculates a path between the attachments of the first two marked ligands in Markush
     * substituent and marks its atoms with the ambiguous ring marker.
     * @param ratom
     * @param rgroup
     */
    public static void markushAromatize(MolAtom ratom, Molecule rgroup) {
        // Acts only when the R# atom itself carries the bare marker.
        if (!isMarkedAtom(ratom, AMBIG_RING)) {
            return;
        }

        // A one-atom member has no path, so its single atom is marked directly.
        if (rgroup.getAtomCount() == 1) {
            markAtom(rgroup.getAtom(0), AMBIG_RING);
            return;
        }

        MolAtom[] attachments = MolImportUtil.getAttachments(rgroup);
        MolAtom[] rligands = MolImportUtil.getLigandsInOrder(ratom);

        int a1 = -1, a2 = -1;
        // Takes the first two marked ligands in ligand order and maps their positions to the
        // member's attachment atoms; any further marked ligand is ignored.
        for (int i = 0; i < rligands.length; ++i) {
            if (isMarkedAtom(rligands[i], AMBIG_RING)) {
                if (a1 != -1) {
                    a2 = rgroup.indexOf(attachments[i]);
                    break;
                }
                a1 = rgroup.indexOf(attachments[i]);
            }
        }
        assert a1 != -1;
        assert a2 != -1;

       	// mark path atoms
        ShortestPath shortestPath = getShortestPath(rgroup);
        // Reads the path cache built by initAromatize for this member.
        int[] path = shortestPath.getPath(a1, a2).or(new int[0]);
        for (int k = 0; k < path.length; ++k) {
            markAtom(rgroup.getAtom(path[k]), AMBIG_RING);
        }
    }

    private static boolean hasAromaticBond(MolAtom atom) {
        for (int i = atom.getBondCount() - 1; i >= 0; --i) {
            if (atom.getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }

}
