"""Links the app's resources with Debian's aapt (v1), as AGP would: the app's res/ over a copy of every
library AAR's res/, rewritten where aapt v1 or its API 29 framework-res.apk cannot read it.

Writes target/resources.ap_ (read by Robolectric), the app's R.java and R.txt, an R.java for each
library package whose classes read their own R (values from the app's R.txt, as AGP does), and
Robolectric's test_config.properties.

usage: link_resources.py PROJECT_ROOT LIBS_TARGET APP_TARGET
"""
import os, re, shutil, subprocess, sys, xml.etree.ElementTree as ET

root, libs_target, target = (os.path.abspath(a) for a in sys.argv[1:4])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
manifest = os.path.join(root, "src/main/AndroidManifest.xml")
app_res = os.path.join(root, "src/main/res")
gen = os.path.join(target, "generated-sources/r")
libres = os.path.join(target, "libres")

# public resources of the framework (API 29): newer android: attributes and colours are dropped
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
public = set(re.findall(r"spec resource 0x\w+ android:(\w+/[\w.]+): flags=0x40000000", dump))


def known(kind, name):
    return f"{kind}/{name}" in public


ANDROID_ATTR = re.compile(r'\s+android:([\w]+)="[^"]*"')


def fix_xml(text, in_values, macros, fractions):
    for name, value in macros.items():
        text = text.replace(f"@macro/{name}", value)
    for name in fractions:
        text = text.replace(f"@dimen/{name}<", f"@fraction/{name}<").replace(f'@dimen/{name}"', f'@fraction/{name}"')
    text = text.replace("@navigation/", "@xml/")
    # android: attributes (in layouts, drawables, colours) newer than API 29
    text = ANDROID_ATTR.sub(lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
    text = re.sub(r"@android:color/(\w+)", lambda m: m.group(0) if known("color", m.group(1)) else "#ff808080", text)
    if in_values:
        text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
        text = re.sub(r'<attr\b[^>]*name="android:[^>]*>',
                      lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
        text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
        # style items and attrs of the android namespace newer than API 29
        text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>',
                      lambda m: m.group(0) if known("attr", m.group(1)) else "", text, flags=re.S)
        text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                      lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
        text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                      lambda m: m.group(0) if known("attr", m.group(1)) else "", text)
        text = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', "", text, flags=re.S)
        text = re.sub(r'<dimen name="([^"]+)">([\d.]+)%</dimen>',
                      r'<item name="\1" type="fraction">\2%</item>', text)
    else:
        text = text.replace('"@id/', '"@+id/')
    return text


def api_level(dirname):
    m = re.search(r"-v(\d+)(?:-|$)", dirname)
    return int(m.group(1)) if m else 0


def copy_res(src, dst):
    macros, fractions = {}, set()
    for d in os.listdir(src):
        if d.startswith("values"):
            for f in os.listdir(os.path.join(src, d)):
                text = open(os.path.join(src, d, f), encoding="utf-8").read()
                macros.update(dict(re.findall(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S)))
                fractions.update(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', text))
    for d in os.listdir(src):
        if api_level(d) > 29:
            continue
        out = os.path.join(dst, d.replace("navigation", "xml"))
        os.makedirs(out, exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            if f.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                open(os.path.join(out, f), "w", encoding="utf-8").write(fix_xml(text, d.startswith("values"), macros, fractions))
            else:
                shutil.copy(path, os.path.join(out, f))


shutil.rmtree(libres, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
libraries = []  # (package, R.txt) of each library
res_dirs = []
aar_root = os.path.join(libs_target, "aar")
for name in sorted(os.listdir(aar_root)):
    aar = os.path.join(aar_root, name)
    package = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml")).read()).group(1)
    rtxt = os.path.join(aar, "R.txt")
    if os.path.exists(rtxt) and os.path.getsize(rtxt):
        libraries.append((package, rtxt))
    if os.path.isdir(os.path.join(aar, "res")) and os.listdir(os.path.join(aar, "res")):
        copy_res(os.path.join(aar, "res"), os.path.join(libres, name))
        res_dirs.append(os.path.join(libres, name))

# the app's own res/ may hold navigation graphs too: aapt v1 reads them as xml
app_copy = os.path.join(target, "appres")
shutil.rmtree(app_copy, ignore_errors=True)
copy_res(app_res, app_copy)

apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest, "-I", FRAMEWORK,
       "-F", apk, "--output-text-symbols", target, "-J", gen, "-S", app_copy]
for d in res_dirs:
    cmd += ["-S", d]
assets = os.path.join(root, "src/main/assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
result = subprocess.run(cmd, capture_output=True, text=True)
if result.returncode:
    sys.stderr.write(result.stdout + result.stderr)
    sys.exit(result.returncode)

# R of each library package, with the values of the app's R.txt
values = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    values[(rtype, name)] = (kind, value)
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
done = {app_package}
for package, rtxt in libraries:
    if package in done:
        continue
    done.add(package)
    by_type = {}
    for line in open(rtxt):
        kind, rtype, name, _ = line.rstrip("\n").split(" ", 3)
        if (rtype, name) in values:
            by_type.setdefault(rtype, []).append((name,) + values[(rtype, name)])
    lines = [f"package {package};", "", "public final class R {"]
    for rtype, entries in sorted(by_type.items()):
        lines.append(f"    public static final class {rtype} {{")
        for name, kind, value in entries:
            if kind == "int[]":
                lines.append(f"        public static final int[] {name} = {value};")
            else:
                lines.append(f"        public static final int {name} = {value};")
        lines.append("    }")
    lines.append("}")
    out = os.path.join(gen, *package.split("."))
    os.makedirs(out, exist_ok=True)
    open(os.path.join(out, "R.java"), "w").write("\n".join(lines) + "\n")

# Robolectric's binary-resources configuration
config = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={app_package}\n")
