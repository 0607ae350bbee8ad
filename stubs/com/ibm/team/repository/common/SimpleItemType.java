/* Stand-in helper for the outside repository's item types: a concrete item type used for the ITEM_TYPE
 * constants of the stand-in item interfaces. Handles are created as dynamic proxies of the given
 * handle interface that answer the IItemHandle methods, equals, hashCode and toString. */
package com.ibm.team.repository.common;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Objects;

public final class SimpleItemType implements IItemType {

	private final String name;
	private final String namespaceURI;
	private final Class<? extends IItemHandle> handleInterface;

	/**
	 * @param name the type name, e.g. "Workspace"
	 * @param namespaceURI the namespace of the type
	 * @param handleInterface the interface the created handles implement (must extend IItemHandle)
	 */
	public SimpleItemType(String name, String namespaceURI, Class<? extends IItemHandle> handleInterface) {
		this.name = Objects.requireNonNull(name);
		this.namespaceURI = Objects.requireNonNull(namespaceURI);
		this.handleInterface = Objects.requireNonNull(handleInterface);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNamespaceURI() {
		return namespaceURI;
	}

	@Override
	public IItemHandle createItemHandle(UUID itemId, UUID stateId) {
		if (itemId == null) {
			throw new IllegalArgumentException("itemId must not be null"); //$NON-NLS-1$
		}
		return (IItemHandle) Proxy.newProxyInstance(handleInterface.getClassLoader(),
				new Class<?>[] { handleInterface }, new HandleInvocationHandler(this, itemId, stateId));
	}

	/** The origin is not kept by the stand-in handles. */
	@Override
	public IItemHandle createItemHandle(Object origin, UUID itemId, UUID stateId) {
		return createItemHandle(itemId, stateId);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SimpleItemType)) {
			return false;
		}
		SimpleItemType other = (SimpleItemType) obj;
		return name.equals(other.name) && namespaceURI.equals(other.namespaceURI);
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + namespaceURI.hashCode();
	}

	@Override
	public String toString() {
		return namespaceURI + "." + name; //$NON-NLS-1$
	}

	private static final class HandleInvocationHandler implements InvocationHandler {
		private final IItemType type;
		private final UUID itemId;
		private final UUID stateId;

		HandleInvocationHandler(IItemType type, UUID itemId, UUID stateId) {
			this.type = type;
			this.itemId = itemId;
			this.stateId = stateId;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) {
			switch (method.getName()) {
			case "getItemId": //$NON-NLS-1$
				return itemId;
			case "getStateId": //$NON-NLS-1$
				return stateId;
			case "getItemType": //$NON-NLS-1$
				return type;
			case "sameItemId": //$NON-NLS-1$
				return args[0] != null && itemId.equals(((IItemHandle) args[0]).getItemId());
			case "equals": //$NON-NLS-1$
				if (args[0] == proxy) {
					return true;
				}
				if (!(args[0] instanceof IItemHandle)) {
					return false;
				}
				IItemHandle other = (IItemHandle) args[0];
				return itemId.equals(other.getItemId()) && Objects.equals(stateId, other.getStateId())
						&& type.equals(other.getItemType());
			case "hashCode": //$NON-NLS-1$
				return itemId.hashCode();
			case "toString": //$NON-NLS-1$
				return type.getName() + "[" + itemId.getUuidValue() //$NON-NLS-1$
						+ (stateId == null ? "" : ", " + stateId.getUuidValue()) + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			default:
				throw new UnsupportedOperationException("stand-in: handle has no " + method.getName()); //$NON-NLS-1$
			}
		}
	}
}
