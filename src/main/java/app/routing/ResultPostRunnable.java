package app.routing;

/**
 * Delivers the held result to delegate.onPositive; ResultGate posts this only when delegate is
 * non-null.
 */
public final class ResultPostRunnable implements Runnable {
    public final ResultGate gate;

    public ResultPostRunnable(ResultGate gate) {
        this.gate = gate;
    }

    @Override
    public void run() {
        gate.forwarder.delegate.onPositive(gate.accepted);
    }
}
