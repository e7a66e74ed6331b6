// Stand-in for the phone's GPU: one GL10/GL20 that hands out ids, answers compile and link status
// and an empty extension list, and draws nothing.
package com.dravetia.spacegems.phone;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.graphics.GL20;

final class StandInGL
  implements InvocationHandler
{
  private int nextId = 1;
  
  static Object create()
  {
    return Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
        new Class<?>[] { GL20.class, javax.microedition.khronos.opengles.GL10.class }, new StandInGL());
  }
  
  @Override
  public Object invoke(Object proxy, Method method, Object[] args)
  {
    String name = method.getName();
    switch (name)
    {
      case "glCreateShader":
      case "glCreateProgram":
      case "glGenTexture":
        return nextId++;
      case "glGetShaderiv":
      case "glGetProgramiv":
        int pname = (Integer) args[1];
        IntBuffer result = (IntBuffer) args[2];
        // Compile and link status is always GL_TRUE, whatever the shader source, whereas a real
        // OpenGL driver reports GL_FALSE for source that fails to compile or link.
        result.put(result.position(), (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? GL20.GL_TRUE : GL20.GL_FALSE);
        return null;
      case "glGetString":
        return "";
      case "hashCode":
        return System.identityHashCode(proxy);
      case "equals":
        return proxy == args[0];
      case "toString":
        return "StandInGL";
      default:
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
          return false;
        }
        if (type == int.class) {
          return 0;
        }
        if (type == float.class) {
          return 0f;
        }
        if (type == long.class) {
          return 0L;
        }
        return null;
    }
  }
}
