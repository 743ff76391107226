// Stand-in for the games service's sign-in listener: how a sign-in ended. There is no sign-in
// service here; games.BaseGameActivity reports the in-process sign-in through these.
package realtime;

public interface SignInListener {
    void onSignInSucceeded();

    void onSignInFailed();
}
