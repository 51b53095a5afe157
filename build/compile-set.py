#!/usr/bin/env python3
"""Recomputes the largest compiling set of src/main/java.

Compiles (kotlinc, then javac) with every file in, lists each file with an error, leaves those out, and
repeats until the rest compiles; then writes build/excluded-sources.txt (one path per line, relative to
src/main/java). A file of stubs/ with an error stops the run: stubs are never left out.

    python3 build/compile-set.py [--keep] [--build-dir DIR] [--excludes FILE]

--keep starts from the current list instead of an empty one: faster, but a listed file that compiles
now stays out until a run without --keep.
"""
import argparse, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, 'src', 'main', 'java')
KT_ERR = re.compile(r'^(?:\[ERROR\] |e: )(?:file://)?(\S+?\.kt):\d+:\d+ ')
JAVA_ERR = re.compile(r'^\[ERROR\] (\S+?\.java):\[\d+,\d+\] ')
CRASH = re.compile(r'^(?:\[ERROR\] )?File being compiled: (?:file://)?(\S+?\.kt)')


def compile_once(build_dir, excludes_file):
    cmd = ['mvn', '-B', 'compile', '-Dkapt.phase=none', '-Dkotlin.compiler.daemon=false',
           '-Dbuild.dir=' + build_dir, '-Dexcludes.file=' + excludes_file]
    p = subprocess.run(cmd, cwd=ROOT, capture_output=True, text=True)
    out = p.stdout + p.stderr
    bad = set()
    filtered = os.path.join(build_dir, 'src-filtered') + os.sep
    for line in out.splitlines():
        m = KT_ERR.match(line) or JAVA_ERR.match(line) or CRASH.match(line)
        if not m:
            continue
        path = m.group(1)
        if path.startswith(filtered):
            bad.add(path[len(filtered):])
    return p.returncode == 0, bad, out


def write(path, names):
    with open(path, 'w') as f:
        f.write(''.join(n + '\n' for n in sorted(names)))


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--keep', action='store_true')
    ap.add_argument('--build-dir', default=os.path.join(ROOT, 'target-set'))
    ap.add_argument('--excludes', default=os.path.join(ROOT, 'build', 'excluded-sources.txt'))
    a = ap.parse_args()
    excluded = set()
    if a.keep and os.path.exists(a.excludes):
        excluded = {l.strip() for l in open(a.excludes) if l.strip()}
    work = os.path.join(a.build_dir + '-excludes.txt')
    clean = False
    while True:
        write(work, excluded)
        ok, bad, out = compile_once(a.build_dir, work)
        rounds = locals().get('rounds', 0) + 1
        with open(f'{a.build_dir}-round{rounds}.log', 'w') as f:
            f.write(out)
        in_main = {b for b in bad if os.path.exists(os.path.join(MAIN, b))}
        print(f'excluded {len(excluded)}, new errors in {len(in_main)} files', flush=True)
        if bad - in_main:
            sys.exit('errors in stubs/: ' + ', '.join(sorted(bad - in_main)))
        if ok and clean:
            break
        if ok:
            # Classes of files left out in earlier rounds are still in classes/ and may have stood in
            # for them: check the set once more from a clean output directory.
            shutil.rmtree(os.path.join(a.build_dir, 'classes'), ignore_errors=True)
            stamp = os.path.join(a.build_dir, 'aapt.stamp')
            if os.path.exists(stamp):
                os.remove(stamp)
            clean = True
            continue
        clean = False
        if not in_main:
            sys.stdout.write(out[-6000:])
            sys.exit('the build failed without a file to leave out')
        excluded |= in_main
    excluded = {e for e in excluded if os.path.exists(os.path.join(MAIN, e))}
    write(a.excludes, excluded)
    print(f'{len(excluded)} files left out; written to {os.path.relpath(a.excludes, ROOT)}')


if __name__ == '__main__':
    main()
