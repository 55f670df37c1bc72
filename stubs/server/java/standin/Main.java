// Stand-in for the app's cloud API: runs the server by hand until the process is stopped.
// java -cp <classes>:<gson.jar> -Dstandin.keystore=<server.p12> [-Dstandin.pass=...] [-Dstandin.data=stubs/server/data] standin.Main
package standin;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws InterruptedException {
        CloudServer.start();
        Thread.currentThread().join();
    }
}
