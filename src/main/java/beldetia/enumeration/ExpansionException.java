package beldetia.enumeration;

/**
 * Checked exception with the standard constructors taking nothing, a message, a cause, or both.
 */
public class ExpansionException extends Exception {


    public ExpansionException() {
    }


    public ExpansionException( String msg ) {
        super( msg );
    }


    public ExpansionException( Throwable e ) {
        super( e );
    }


    public ExpansionException( String msg, Throwable e ) {
        super( msg, e );
    }

}
