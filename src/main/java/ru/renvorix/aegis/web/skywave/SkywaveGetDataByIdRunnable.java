/*
 * Calls skywaveServlet.execute() and then sleeps timeout milliseconds, forever.
 */
package ru.renvorix.aegis.web.skywave;

public class SkywaveGetDataByIdRunnable implements Runnable {

    private SkywaveServlet skywaveServlet;
    private int timeout;

    public SkywaveGetDataByIdRunnable(SkywaveServlet skywaveServlet, int timeout) {
        this.skywaveServlet = skywaveServlet;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        while (true) {
            try {
                skywaveServlet.execute();
                Thread.sleep(timeout);
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }
        }
    }


}
