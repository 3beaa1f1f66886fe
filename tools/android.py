#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see pom.xml).

Maven puts no AAR on a class path: this unpacks each AAR's classes into target/classes (test-only
AARs into target/test-classes), makes R and the resource table with Debian's aapt2, and writes the
test_config.properties through which Robolectric finds the manifest and resources.
"""
import io
import os
import re
import subprocess
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# The project keeps its own androidx.cardview.R, whose ids res/values/public.xml pins.
OWN_R = {"androidx.cardview"}


def aars(name):
    with open(os.path.join(TARGET, name)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_classes(aar, into):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                    jar.extractall(into, [n for n in jar.namelist() if n != "META-INF/MANIFEST.MF"])


def compile_res(aar, work):
    """Compiles the AAR's res into a .flata; returns (flata or None, package if its R.txt has ids)."""
    name = os.path.splitext(os.path.basename(aar))[0]
    out = os.path.join(work, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out, [n for n in z.namelist() if n.startswith("res/") or n in ("AndroidManifest.xml", "R.txt")])
    package = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml")).read()).group(1)
    r_txt = os.path.join(out, "R.txt")
    if not (os.path.exists(r_txt) and os.path.getsize(r_txt) > 0):
        package = None
    if not os.path.isdir(os.path.join(out, "res")):
        return None, package
    flata = out + ".flata"
    subprocess.run(["aapt2", "compile", "--dir", os.path.join(out, "res"), "-o", flata], check=True)
    return flata, package


def main():
    main_aars = aars("aars.txt")
    test_aars = [a for a in aars("test-aars.txt") if a not in main_aars]
    for aar in main_aars:
        unpack_classes(aar, os.path.join(TARGET, "classes"))
    for aar in test_aars:
        unpack_classes(aar, os.path.join(TARGET, "test-classes"))

    work = os.path.join(TARGET, "aar")
    os.makedirs(work, exist_ok=True)
    flatas, packages = [], []
    for aar in main_aars:
        flata, package = compile_res(aar, work)
        if flata:
            flatas.append(flata)
        if package and package not in OWN_R and package not in packages:
            packages.append(package)
    app = os.path.join(work, "app.flata")
    subprocess.run(["aapt2", "compile", "--dir", os.path.join(ROOT, "src/main/res"), "-o", app], check=True)

    manifest = os.path.join(ROOT, "src/main/AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    link = ["aapt2", "link", "-o", apk, "--manifest", manifest, "-I", FRAMEWORK, "--auto-add-overlay",
            "--java", os.path.join(TARGET, "generated-sources/r"), "--extra-packages", ":".join(packages)]
    for flata in flatas + [app]:
        link += ["-R", flata]
    subprocess.run(link, check=True)

    config = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.elsano.wally\n"
                % (manifest, apk))


if __name__ == "__main__":
    main()
