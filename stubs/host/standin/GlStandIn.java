/*
 * Stand-in for the GPU: a GL10 that hands out texture names and keeps the last quad drawn and the
 * names deleted; every other call does nothing.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class GlStandIn implements InvocationHandler {
	public final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, this);
	public final List<Integer> deleted = new ArrayList<>();
	public float[] vertices;
	public float[] texCoords;
	private int names = 0;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
			case "glGenTextures":
				int[] textures = (int[]) args[1];
				for (int i = 0; i < (int) args[0]; ++i) {
					textures[(int) args[2] + i] = ++names;
				}
				break;
			case "glDeleteTextures":
				deleted.add(((int[]) args[1])[(int) args[2]]);
				break;
			case "glVertexPointer":
				vertices = floats(args[3]);
				break;
			case "glTexCoordPointer":
				texCoords = floats(args[3]);
				break;
		}
		Class<?> type = method.getReturnType();
		// Int results are 0 and booleans false here, while a real GL10 reports actual state, as
		// glGetError and glIsTexture do.
		if (type == int.class) return 0;
		if (type == boolean.class) return false;
		return null;
	}

	private static float[] floats(Object buffer) {
		FloatBuffer copy = ((FloatBuffer) buffer).duplicate();
		float[] values = new float[copy.remaining()];
		copy.get(values);
		return values;
	}
}
