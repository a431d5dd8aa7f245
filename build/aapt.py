#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Unpacks every AAR dependency that maven-dependency-plugin copied to <build>/aars, puts their classes
into <build>/classes, rewrites the few resource constructs Debian's aapt v1 cannot read, runs aapt once
over the app's and the libraries' resources (R.java into <build>/generated-sources/r, the resource
table into <build>/resources.ap_) and writes Robolectric's test_config.properties.

Usage: build/aapt.py <build dir> <framework-res.apk>
"""
import os
import re
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BUILD, FRAMEWORK = sys.argv[1], sys.argv[2]
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_RES = os.path.join(ROOT, "src/main/res")
ASSETS = os.path.join(ROOT, "src/main/assets")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
R_PACKAGE = "com.dravonor.android"
# Library packages whose R class the source tree holds: aapt must not generate a second one.
OWN_R = {"androidx.cardview", "com.google.android.gms.tagmanager.impl",
         "me.dm7.barcodescanner.core", "me.dm7.barcodescanner.zxing"}


def rank(name):
    """-S order: the first directory wins for values, so dependents come before what they build on."""
    order = ["com.google.android.material", "androidx.appcompat", "androidx.", "com.android.support.appcompat",
             "com.android.support.design", "com.android.support.", "com.google.", "android.arch"]
    for i, prefix in enumerate(order):
        if name.startswith(prefix):
            return i + 1, name
    return 0, name


def unpack(aar, dest):
    stamp = os.path.join(dest, ".unpacked")
    if os.path.exists(stamp):
        return False
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    open(stamp, "w").close()
    return True


def extract_classes(jar, out):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith(".class") and not n.startswith("META-INF/"):
                z.extract(n, out)


def fix_res(res, seen_attrs):
    """Rewrites one library's res folder in place for aapt v1."""
    for d in sorted(os.listdir(res)):
        folder = os.path.join(res, d)
        for f in sorted(os.listdir(folder)):
            path = os.path.join(folder, f)
            if not f.endswith(".xml"):
                continue
            if d.startswith("values"):
                fix_values(path, seen_attrs)
            else:
                text = open(path, encoding="utf-8").read()
                fixed = re.sub(r'"@id/', '"@+id/', text)
                if fixed != text:
                    open(path, "w", encoding="utf-8").write(fixed)


def fix_values(path, seen_attrs):
    ET.register_namespace("xliff", "urn:oasis:names:tc:xliff:document:1.2")
    ET.register_namespace("tools", "http://schemas.android.com/tools")
    tree = ET.parse(path)
    root = tree.getroot()
    changed = False
    for el in list(root):
        if el.tag == "id":
            el.tag = "item"
            el.set("type", "id")
            changed = True
    # aapt v1 takes a top-level <attr> as a definition even without a format: a later library's
    # definition of an attr that is already defined is dropped, or made a plain reference in a styleable.
    for a in [a for a in root if a.tag == "attr"]:
        if a.get("name") in seen_attrs:
            root.remove(a)
            changed = True
        else:
            seen_attrs.add(a.get("name"))
    for styleable in root.findall("declare-styleable"):
        for a in [a for a in styleable if a.tag == "attr"]:
            name = a.get("name")
            if a.get("format") is None and len(a) == 0:
                continue
            if name.startswith("android:") or name in seen_attrs:
                a.attrib.pop("format", None)
                for child in list(a):
                    a.remove(child)
                changed = True
            else:
                seen_attrs.add(name)
    if changed:
        tree.write(path, encoding="utf-8", xml_declaration=True)


def main():
    aar_dir = os.path.join(BUILD, "aars")
    unpack_dir = os.path.join(BUILD, "aar")
    classes = os.path.join(BUILD, "classes")
    gen = os.path.join(BUILD, "generated-sources/r")
    test_res = os.path.join(BUILD, "generated-test-resources/com/android/tools")
    for d in (unpack_dir, classes, gen, test_res):
        os.makedirs(d, exist_ok=True)

    libs = []
    for f in sorted(os.listdir(aar_dir)):
        if not f.endswith(".aar"):
            continue
        name = f[:-4]
        dest = os.path.join(unpack_dir, name)
        if unpack(os.path.join(aar_dir, f), dest):
            jars = [os.path.join(dest, "classes.jar")]
            libdir = os.path.join(dest, "libs")
            if os.path.isdir(libdir):
                jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
            for jar in jars:
                if os.path.exists(jar):
                    extract_classes(jar, classes)
        libs.append(name)
    libs.sort(key=rank)

    packages = []
    res_dirs = []
    seen_attrs = set()
    # the app's own attrs count as defined first
    for root, _, files in os.walk(APP_RES):
        for f in files:
            if os.path.basename(root).startswith("values") and f.endswith(".xml"):
                for m in re.finditer(r'<attr name="([^"]+)"[^>]*format=', open(os.path.join(root, f)).read()):
                    seen_attrs.add(m.group(1))
    for name in libs:
        dest = os.path.join(unpack_dir, name)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res, seen_attrs)
            res_dirs.append(res)
        manifest = os.path.join(dest, "AndroidManifest.xml")
        rtxt = os.path.join(dest, "R.txt")
        if os.path.exists(manifest) and os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
            if pkg not in OWN_R and pkg != R_PACKAGE and pkg not in packages:
                packages.append(pkg)

    # aapt v1 wants the manifest file to be called AndroidManifest.xml
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST, "-S", APP_RES]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(BUILD, "resources.ap_"),
            "--custom-package", R_PACKAGE, "--extra-packages", ":".join(packages)]
    if subprocess.run(cmd).returncode != 0:
        sys.exit("aapt failed")

    with open(os.path.join(test_res, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % os.path.join(BUILD, "resources.ap_"))
        f.write("android_custom_package=%s\n" % R_PACKAGE)


if __name__ == "__main__":
    main()
