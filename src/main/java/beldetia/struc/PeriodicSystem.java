package beldetia.struc;

/**
 * Element symbols and usual valences.
 */
public class PeriodicSystem {

    private static final String[] SYMBOLS = {"",
        "H", "He", "Li", "Be", "B", "C", "N", "O", "F", "Ne",
        "Na", "Mg", "Al", "Si", "P", "S", "Cl", "Ar", "K", "Ca",
        "Sc", "Ti", "V", "Cr", "Mn", "Fe", "Co", "Ni", "Cu", "Zn",
        "Ga", "Ge", "As", "Se", "Br", "Kr", "Rb", "Sr", "Y", "Zr",
        "Nb", "Mo", "Tc", "Ru", "Rh", "Pd", "Ag", "Cd", "In", "Sn",
        "Sb", "Te", "I", "Xe", "Cs", "Ba", "La", "Ce", "Pr", "Nd",
        "Pm", "Sm", "Eu", "Gd", "Tb", "Dy", "Ho", "Er", "Tm", "Yb",
        "Lu", "Hf", "Ta", "W", "Re", "Os", "Ir", "Pt", "Au", "Hg",
        "Tl", "Pb", "Bi", "Po", "At", "Rn", "Fr", "Ra", "Ac", "Th",
        "Pa", "U", "Np", "Pu", "Am", "Cm", "Bk", "Cf", "Es", "Fm",
        "Md", "No", "Lr", "Rf", "Db", "Sg", "Bh", "Hs", "Mt", "Ds",
        "Rg", "Cn", "Nh", "Fl", "Mc", "Lv", "Ts", "Og"};

    /** Usual valences of H, B, C, N, O, F, Si, P, S, Cl, Br, I; 0 for the others. */
    private static final int[] VALENCES = new int[SYMBOLS.length];

    static {
        int[][] v = {{1, 1}, {5, 3}, {6, 4}, {7, 3}, {8, 2}, {9, 1}, {14, 4}, {15, 3}, {16, 2},
                {17, 1}, {35, 1}, {53, 1}};
        for (int[] e : v) {
            VALENCES[e[0]] = e[1];
        }
    }

    private PeriodicSystem() {
    }

    /**
     * @param symbol an element symbol, e.g. <code>Cl</code>
     * @return its atomic number (1-118)
     * @throws IllegalArgumentException if no element has that symbol
     */
    public static int findAtomicNumber(String symbol) {
        for (int i = 1; i < SYMBOLS.length; i++) {
            if (SYMBOLS[i].equals(symbol)) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unknown element symbol: " + symbol);
    }

    /**
     * @param atno an atomic number (1-118)
     * @return the element symbol
     */
    public static String getSymbol(int atno) {
        if (atno < 1 || atno >= SYMBOLS.length) {
            throw new IllegalArgumentException("No element with atomic number " + atno);
        }
        return SYMBOLS[atno];
    }

    /**
     * @param atno an atomic number
     * @return the usual valence of the element, 0 if it has none set
     */
    public static int getValence(int atno) {
        return atno > 0 && atno < VALENCES.length ? VALENCES[atno] : 0;
    }
}
