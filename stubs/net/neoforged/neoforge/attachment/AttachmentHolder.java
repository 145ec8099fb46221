// Stand-in for NeoForge 21.1 (the host's loader, not served here): only what this mod calls.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.defaultValue.get()); }

    @SuppressWarnings("unchecked")
    public <T> T setData(AttachmentType<T> type, T data) { return (T) attachments.put(type, data); }
}
