package ch.veltavan.jvm;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

/**
  * Class to crash the JVM with the help of sun.misc.Unsafe
  * 
  * <pre>
  * 
  * At         (Native Method)
  * v  ~[?:?]
  * C  [libjvm.so+0x111324]  Unsafe_SetMemory+0x84
  * j  sun.misc.Unsafe.setMemory(Ljava/lang/Object;JJB)V+0
  * j  sun.misc.Unsafe.setMemory(JJB)V+25
  * j  ch.veltavan.JvmCrasher.crashJvm()V+14
  * j  ch.veltavan.JvmCrasher.main([Ljava/lang/String;)V+8
  * v  ~StubRoutines::call_stub
  * V  [libjvm.so+0x5a3516]  JavaCalls::call_helper(JavaValue*, methodHandle*, JavaCallArguments*, Thread*)+0x6
  * V  [libjvm.so+0x5a5488]  JavaCalls::call_static(JavaValue*, KlassHandle, Symbol*, Symbol*, JavaCallArguments*, Thread*)+0x148
  * V  [libjvm.so+0x5a5dd5]  JavaCalls::call_static(JavaValue*, Handle, methodHandle, JavaCallArguments*, Thread*)+0x75
  * V  [libjvm.so+0x613c73]  jni_CallStaticVoidMethod+0x143
  * C  [libjli.so+0x7893]  JavaMain+0x7e3
  * C  [libpthread.so.0+0x7893]  start_thread+0xc3
  *
  * </pre>
  */
public class JvmCrasher
{
  /**
   * Running this class ends the whole JVM process; no Java exception or finally block follows.
   */
  public static void main(String[] argv) throws SecurityException, IllegalArgumentException,
    NoSuchFieldException, IllegalAccessException
  {
    new JvmCrasher().crashJvm();
  }

  /**
   * @throws NoSuchFieldException
   * @throws SecurityException
   * @throws IllegalAccessException
   * @throws IllegalArgumentException
   */
  public void crashJvm() throws SecurityException, IllegalArgumentException,
    NoSuchFieldException, IllegalAccessException
  {
    // A native write to address 0 faults inside the VM, so the process crashes instead of throwing
    // an exception.
    Unsafe unsafe = getUnsafe();
    unsafe.setMemory(0, 1, (byte) 0);
  }

  /**
   * @return Unsafe
   * @throws SecurityException
   * @throws NoSuchFieldException
   * @throws IllegalArgumentException
   * @throws IllegalAccessException
   */
  private Unsafe getUnsafe() throws SecurityException, NoSuchFieldException,
    IllegalArgumentException, IllegalAccessException
  {
    // Reads the static field directly because Unsafe.getUnsafe rejects callers not loaded by the
    // boot class loader.
    Field field = Unsafe.class.getDeclaredField("theUnsafe");
    field.setAccessible(true);
    // The instance comes from a static field, so there is no receiver object.
    return (Unsafe) field.get(null);
  }
}
