#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (no Android Gradle plugin here).

Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars (classes into
target/classes or target/test-classes), fixes their res/ for Debian's aapt, which links against
API 29's framework-res, then runs aapt to make R.java and resources.ap_ and writes Robolectric's
test_config.properties."""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
T = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "http://schemas.android.com/apk/res/android"


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r" android:attr/(\w+):", out))


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        if entry.endswith(".class"):
                            jar.extract(entry, dest)


def fix_values(text, known):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r'<attr ([^>]*)name="android:(\w+)"([^>]*)>',
                  lambda m: re.sub(r'\s*format="[^"]*"', "", m.group(0)), text)
    unknown = lambda m: m.group(1) not in known
    text = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                  lambda m: "" if unknown(m) else m.group(0), text)
    text = re.sub(r'\s*<attr name="android:(\w+)"[^/>]*>.*?</attr>',
                  lambda m: "" if unknown(m) else m.group(0), text, flags=re.S)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: "" if unknown(m) else m.group(0), text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>',
                  lambda m: "" if unknown(m) else m.group(0), text)
    return text


def fix_xml(text, known):
    text = re.sub(r'\sandroid:(\w+)="[^"]*"', lambda m: "" if m.group(1) not in known else m.group(0), text)
    return text.replace('"@id/', '"@+id/')


def fix_res(src, dest, known):
    for folder in sorted(os.listdir(src)):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dest, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, f)
            out = os.path.join(dest, folder, f)
            if not f.endswith(".xml"):
                shutil.copy(path, out)
                continue
            text = open(path, encoding="utf-8").read()
            text = fix_values(text, known) if folder.startswith("values") else fix_xml(text, known)
            open(out, "w", encoding="utf-8").write(text)


def main():
    known = framework_attrs()
    res_dirs, packages = [], []
    for kind, classes in (("main", "classes"), ("test", "test-classes")):
        folder = os.path.join(T, "aars", kind)
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            aar = os.path.join(folder, name)
            unpack_classes(aar, os.path.join(T, classes))
            if kind != "main":
                continue
            with zipfile.ZipFile(aar) as z:
                manifest = z.read("AndroidManifest.xml").decode("utf-8")
                res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
                if not res:
                    continue
                raw = os.path.join(T, "aar-raw", name)
                shutil.rmtree(raw, ignore_errors=True)
                z.extractall(raw, res)
            fixed = os.path.join(T, "aar-res", name)
            shutil.rmtree(fixed, ignore_errors=True)
            fix_res(os.path.join(raw, "res"), fixed, known)
            res_dirs.append(fixed)
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

    gen = os.path.join(T, "generated-sources", "aapt")
    os.makedirs(gen, exist_ok=True)
    os.makedirs(os.path.join(T, "android"), exist_ok=True)
    apk = os.path.join(T, "android", "resources.ap_")
    manifest = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
    cmd = ["aapt", "package", "-f", "-m", "-M", manifest, "-I", FRAMEWORK,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for d in res_dirs:
        cmd += ["-S", d]
    cmd += ["--auto-add-overlay", "--extra-packages", ":".join(sorted(set(packages))),
            "-J", gen, "-F", apk]
    subprocess.run(cmd, check=True)

    assets = os.path.join(T, "android", "assets")
    os.makedirs(assets, exist_ok=True)
    config = os.path.join(T, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=com.brararix.medizinappprof\n" % (manifest, apk, assets))


if __name__ == "__main__":
    sys.exit(main())
