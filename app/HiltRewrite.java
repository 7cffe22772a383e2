/*
 * Walks every `.class` file under the directory given as the first argument and rewrites matching
 * classes in place. For each file, a first pass over the class reads only its annotations. The
 * code then builds the expected `Hilt_` sibling name and skips the class unless it is marked, not
 * already rewritten, and that sibling's class file exists. A second pass copies the class through
 * a `ClassWriter`. It swaps the superclass name and generic signature, and redirects every
 * `INVOKESPECIAL` owned by the old superclass.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * What Hilt's Gradle plugin does, for Maven: every compiled class annotated @AndroidEntryPoint or
 * @HiltAndroidApp gets the generated Hilt_X as its superclass (with its constructor's and super.m() calls).
 *
 * usage: java -cp asm.jar HiltRewrite.java CLASSES_DIR
 */
public class HiltRewrite {
    /**
     * JVM type descriptors, matched by exact string equality against each class-level annotation
     * descriptor.
     */
    static final List<String> MARKERS = List.of(
            "Ldagger/hilt/android/AndroidEntryPoint;", "Ldagger/hilt/android/HiltAndroidApp;");

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        try (Stream<Path> files = Files.walk(classes)) {
            // The cast lets a plain for-loop consume the stream, so an `IOException` from
            // `rewrite` propagates, which a lambda could not throw. `Files.walk` also descends
            // into subdirectories, and try-with-resources closes the stream.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                rewrite(classes, file);
            }
        }
    }

    static void rewrite(Path classes, Path file) throws IOException {
        ClassReader reader = new ClassReader(Files.readAllBytes(file));
        // A one-element array, because the anonymous visitor can only capture effectively final
        // locals.
        boolean[] marked = {false};
        // `SKIP_CODE` skips method bodies, since this pass needs only class-level annotations.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                // Any one of the markers is enough. Returning null skips reading the annotation's
                // values.
                marked[0] |= MARKERS.contains(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE);
        String name = reader.getClassName();
        String base = reader.getSuperName();
        int slash = name.lastIndexOf('/');
        // Example: `com/x/Main$Inner` has its last slash at index 5, giving
        // `com/x/Hilt_Main_Inner`. In the default package `lastIndexOf` returns -1, so `Foo`
        // becomes `Hilt_Foo`.
        String hilt = name.substring(0, slash + 1) + "Hilt_" + name.substring(slash + 1).replace('$', '_');
        // The `base.equals(hilt)` check makes a second run over the same directory change nothing.
        // The sibling must already be compiled into the same directory.
        if (!marked[0] || base.equals(hilt) || !Files.exists(classes.resolve(hilt + ".class"))) {
            return;
        }
        // Flags 0 recompute no frames or max stack. That holds here because only class names
        // change, so every instruction keeps its stack effect.
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
            @Override
            public void visit(int version, int access, String className, String signature, String superName, String[] interfaces) {
                // Non-generic classes have a null signature and keep it. Otherwise the superclass
                // inside the signature is renamed too.
                super.visit(version, access, className, signature == null ? null : superSignature(signature, base, hilt), hilt, interfaces);
            }

            @Override
            public MethodVisitor visitMethod(int access, String methodName, String descriptor, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, methodName, descriptor, signature, exceptions)) {
                    @Override
                    public void visitMethodInsn(int opcode, String owner, String calledName, String calledDescriptor, boolean isInterface) {
                        // Covers `super(...)` constructor calls and `super.m()` calls. Every other
                        // opcode or owner passes through unchanged.
                        super.visitMethodInsn(opcode, opcode == Opcodes.INVOKESPECIAL && owner.equals(base) ? hilt : owner, calledName, calledDescriptor, isInterface);
                    }
                };
            }
        }, 0);
        // Overwrites the original class file.
        Files.write(file, writer.toByteArray());
    }

    /** Replaces the superclass in a class signature, after its own type parameters. */
    static String superSignature(String signature, String base, String hilt) {
        int start = 0;
        if (signature.startsWith("<")) {
            // Skips the class's own type parameters by counting nested brackets. In
            // `<T:Ljava/util/List<TT;>;>LBase;` depth goes 1, 2, 1, then 0 at the last `>`, and
            // `start++` steps past it.
            for (int depth = 0; ; start++) {
                char c = signature.charAt(start);
                if (c == '<') depth++;
                if (c == '>' && --depth == 0) break;
            }
            start++;
        }
        // The pattern is anchored with `^` and requires `<` or `;` after the name, so only the
        // superclass is replaced. `$1` keeps that following character.
        return signature.substring(0, start) + signature.substring(start).replaceFirst("^L" + base + "([<;])", "L" + hilt + "$1");
    }
}
