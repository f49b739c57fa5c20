/*
 * AppMessage whose message screen is AppMessageActivityTEMM.
 */
package unnamed;

import es.calteto.pc.mobile.activity.temm.AppMessageActivityTEMM;

/**
 * Muestra los mensajes de la aplicación con AppMessageActivityTEMM. Shows the application messages with AppMessageActivityTEMM.
 * 
 * 
 */
public final class TemmMessageLauncher extends AppMessage {
    private TemmMessageLauncher() {
    }

    /**
     * Stores into AppMessage's shared instance field, so if another subclass filled that field
     * first, that object is returned instead.
     */
    public static AppMessage getInstance() {
        if (instance == null) {
            instance = new TemmMessageLauncher();
        }
        return instance;
    }

    @Override
    protected final Class<?> getActivityClass() {
        return AppMessageActivityTEMM.class;
    }
}
