package es.calteto.pc.mobile.ctrl.temm;

import unnamed.JsonCodecBuilder;
import unnamed.Message;
import unnamed.MessageList;
import unnamed.MessageCounter;
import unnamed.Status;
import unnamed.Credentials;
import unnamed.PortabilityOrder;
import unnamed.PortabilityOrderDeserializer;
import unnamed.PortabilityOrderSerializer;
import unnamed.PortabilityRequest;
import unnamed.PortabilityRequestDeserializer;
import unnamed.PortabilityRequestSerializer;
import unnamed.PortabilityRequest2;
import unnamed.PortabilityRequestDeserializer2;
import unnamed.PortabilityRequestSerializer2;
import unnamed.SimplePortabilityRequest;
import unnamed.PortRequestDeserializer;
import unnamed.PortRequestSerializer;
import unnamed.RejectedRequestList;
import unnamed.RejectedRequestListDeserializer;
import unnamed.RejectedRequestListSerializer;
import unnamed.Vendor;
import unnamed.VendorDeserializer;
import unnamed.VendorSerializer;
import unnamed.JsonServiceBase;
import unnamed.NotificationDeserializer;
import unnamed.NotificationListDeserializer;
import unnamed.NotificationListSerializer;
import unnamed.NotificationSerializer;
import unnamed.CounterDeserializer;
import unnamed.CounterSerializer;
import unnamed.KeyDeserializer;
import unnamed.KeySerializer;
import unnamed.ResponseDeserializer;
import unnamed.ResponseSerializer;

/**
 * This controller enables the TEMM specific serializers and deserializers.
 */
public class GsonCtrl extends JsonServiceBase {

    /** The singleton instance. */
    private static GsonCtrl instance = null;

    /**
     * Returns the singleton instance of this controller.
     *
     * @return the shared instance.
     */
    public static GsonCtrl getInstance() {

        if (null == instance) {
            instance = new GsonCtrl();
        }

        return instance;
    }

    /**
     * Serialize a {@link PortabilityOrder} document as Json contents.
     *
     * @param order
     *            the order to serialize.
     * @return Serial data as a json String.
     */
    public final String toJson(final PortabilityOrder order) {
        return codec.toJson(order);
    }

    /**
     * Serialize a {@link Vendor} document as Json contents.
     *
     * @param vendor
     *            the vendor to serialize.
     * @return Serial data as a json String.
     */
    public final String toJson(final Vendor vendor) {
        return codec.toJson(vendor);
    }

    /** {@inheritDoc} */
    @Override
    protected final void initialize() {
        // New builder
        JsonCodecBuilder builder = new JsonCodecBuilder();

        // Include transient fields
        builder.includeTransient = true;

        // Pretty-print JSON
        builder.prettyPrint = true;

        // Register a JSON adapter for a Type hierarchy.
        builder.registerAdapter(PortabilityRequest2.class, new PortabilityRequestSerializer2());
        builder.registerAdapter(SimplePortabilityRequest.class, new PortRequestSerializer());
        builder.registerAdapter(PortabilityRequest.class, new PortabilityRequestSerializer());

        // Json custom serializer
        builder.registerAdapter(PortabilityRequest2.class, new PortabilityRequestDeserializer2());
        builder.registerAdapter(SimplePortabilityRequest.class, new PortRequestDeserializer());
        builder.registerAdapter(PortabilityRequest.class, new PortabilityRequestDeserializer());

        // Json Key
        builder.registerAdapter(Status.class, new KeyDeserializer());
        builder.registerAdapter(Status.class, new KeySerializer());

        // Include documents contributors
        builder.registerAdapter(PortabilityOrder.class, new PortabilityOrderDeserializer());
        builder.registerAdapter(PortabilityOrder.class, new PortabilityOrderSerializer());

        // Onboarding vendor
        builder.registerAdapter(Vendor.class, new VendorSerializer());
        builder.registerAdapter(Vendor.class, new VendorDeserializer());

        // Notifications
        builder.registerAdapter(MessageList.class, new NotificationListDeserializer());
        builder.registerAdapter(MessageCounter.class, new CounterDeserializer());
        builder.registerAdapter(Message.class, new NotificationDeserializer());

        builder.registerAdapter(MessageList.class, new NotificationListSerializer());
        builder.registerAdapter(MessageCounter.class, new CounterSerializer());
        builder.registerAdapter(Message.class, new NotificationSerializer());

        // Response for verify Process
        builder.registerAdapter(Credentials.class, new ResponseSerializer());
        builder.registerAdapter(Credentials.class, new ResponseDeserializer());

        // ParticularRejected request list
        builder.registerAdapter(RejectedRequestList.class, new RejectedRequestListDeserializer());
        builder.registerAdapter(RejectedRequestList.class, new RejectedRequestListSerializer());

        // Create codec
        this.codec = builder.create();
    }
}
