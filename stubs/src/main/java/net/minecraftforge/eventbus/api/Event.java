// Stand-in for Forge's Event: the base of every event, cancellable, with a result.
package net.minecraftforge.eventbus.api;

public class Event {
    public enum Result { DENY, DEFAULT, ALLOW }

    private boolean canceled;
    private Result result = Result.DEFAULT;

    public void setCanceled(boolean canceled) { this.canceled = canceled; }

    public boolean isCanceled() { return canceled; }

    public Result getResult() { return result; }

    public void setResult(Result result) { this.result = result; }
}
