/*
 * Supplies identifiers as random UUID strings, so each call gives a fresh value.
 */
package miui.resourcebrowser.controller.strategy;

import java.util.UUID;

public class UniqueIdGenerationStrategy extends IdGenerationStrategy {
    @Override
    public synchronized String nextId() {
        return UUID.randomUUID().toString();
    }

}
