"""Unpacks each AAR that Maven copied to target/aar-files: the whole AAR to target/aar/<name>/
(res/, R.txt and AndroidManifest.xml for the app's aapt step), its classes.jar and libs/*.jar
into target/classes, so that the app module has the library classes on its class path."""
import io, os, shutil, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
os.makedirs(classes, exist_ok=True)
for name in sorted(os.listdir(os.path.join(target, "aar-files"))):
    out = os.path.join(target, "aar", name[:-len(".aar")])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(os.path.join(target, "aar-files", name)) as aar:
        aar.extractall(out)
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    for member in jar.namelist():
                        if member == "module-info.class" or member == "META-INF/MANIFEST.MF" \
                                or member.endswith((".SF", ".RSA", ".DSA")):
                            continue
                        jar.extract(member, classes)
