/*
 * Toggles forced loading of the chunk holding a block on any level object through a reflected
 * method, which is cached per class; every failure is silently ignored.
 */
package jp.solvenex;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChunkForceBridge {
	/**
	 * computeIfAbsent does not store a null result, so classes with no matching method are
	 * searched again on every call.
	 */
	private static final Map<Class<?>, Method> METHODS = new ConcurrentHashMap<>();

	private ChunkForceBridge() {
	}

	public static void setForced(Object level, boolean forced, int blockX, int blockZ) {
		if (level == null) return;
		try {
			Method method = METHODS.computeIfAbsent(level.getClass(), ChunkForceBridge::findMethod);
			if (method == null) return;
			// floorDiv rounds down, so block -1 maps to chunk -1 rather than 0.
			int chunkX = Math.floorDiv(blockX, 16);
			int chunkZ = Math.floorDiv(blockZ, 16);
			method.invoke(level, chunkX, chunkZ, forced);
		} catch (Throwable ignored) {
		}
	}

	private static Method findMethod(Class<?> type) {
		for (String name : new String[]{"m_8602_", "setChunkForced"}) {
			try {
				Method method = type.getMethod(name, int.class, int.class, boolean.class);
				if (method.getReturnType() != boolean.class) continue;
				method.setAccessible(true);
				return method;
			} catch (Throwable ignored) {
			}
		}
		return null;
	}
}
