package app.diagram;

/** Edge service: copies and stores the user data of an edge. */
public interface UserDataHandler {
}
